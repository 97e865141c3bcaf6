/*
 * Resolves host names to IPv4 addresses for OkHttp, optionally mixing addresses fetched over HTTP
 * from a fixed resolver address with the system resolver's answers. requestDNS queries that
 * resolver asynchronously and feeds the whitespace-separated reply into updateIpList, which caches
 * valid, non-blacklisted strings per host in dnsIps. getIps later turns the cached strings into
 * InetAddress objects through adapter and appends the system lookup. A per-host blacklist is
 * consulted on every cache insert, and a hit also evicts the address from the cache.
 */
package com.pelverix.android.common.http.rx;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DnsManager {

    /**
     * Created lazily by getInstance on first call; every caller then shares the same caches and
     * enable flag.
     */
    private static DnsManager INSTANCE;

    private static String HTTPDNS_ENTRY = "180.76.76.112";
    private static String HTTPDNS_ENTRY2 = "180.76.76.76";//备用

    private DnsManager() {

    }

    public static DnsManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DnsManager();
        }
        return INSTANCE;
    }

    /**
     * Host to cached dotted-quad strings in arrival order; a host's list is created on first
     * update and then only grows, apart from blacklist evictions.
     */
    private ConcurrentHashMap<String, List<String>> dnsIps = new ConcurrentHashMap<>();
    /**
     * Starts false, so both getIps and requestDNS act as plain system resolution until
     * setEnableDns(true) is called.
     */
    private boolean enableDns = false;
    private ConcurrentHashMap<String, List<String>> blackListIps = new ConcurrentHashMap<>();

    public void setEnableDns(boolean enableDns) {
        Log.d("DNS", "setEnable:" + enableDns);
        this.enableDns = enableDns;
    }


    /**
     * When enabled, cached addresses come first and the system lookup's results are appended, so
     * the same address can appear twice; a failing system lookup still throws even if the cache
     * holds entries.
     */
    public List<InetAddress> getIps(String host) throws UnknownHostException {
        if (enableDns) {
            List<String> bucket = dnsIps.get(host);
            if (bucket == null) {
                bucket = new ArrayList<>();
            }
            List<InetAddress> ips = adapter(host, bucket);
            ips.addAll(Dns.SYSTEM.lookup(host));
            Log.d("DNS", "getIps:enable:" + ips.toString());
            return ips;
        } else {
            Log.d("DNS", "getIps:disable(use default)");
            return Dns.SYSTEM.lookup(host);
        }
    }

    public void requestDNS(final String host) {
        if (enableDns) {
            // A new client is built for every call, with an interceptor that only logs; any
            // exception raised while logging is swallowed so the request still proceeds.
            OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    try {
                        Log.d("DNSHttpClient", "Request:" + request);
                        Log.d("DNSHttpClient", "ContentLength:" + request.body().contentLength());
                        Log.d("DNSHttpClient", "ContentType:" + request.body().contentType());
                        Log.d("DNSHttpClient", "Headers:" + request.headers());
                    } catch (Exception e) {
                    }
                    return chain.proceed(request);

                }
            }).build();
            final HttpUrl url = new HttpUrl.Builder().scheme("http").host(HTTPDNS_ENTRY).addQueryParameter("dn", host).build();
            Call call = client.newCall(new Request.Builder().url(url).get().build());
            // The reply arrives on OkHttp's callback thread; network failures are ignored, leaving
            // the cache unchanged.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) {
                    Log.d("DNS", "DNS requestOnRequest:" + response.code());
                    String[] ips = null;
                    if (response.isSuccessful()) {
                        try {
                            String body = response.body().string();
                            Log.d("DNS", "DNS body:" + body);
                            ips = body.trim().split("\\s+");
                            Log.d("DNS", "" + ips);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                    if (ips == null || ips.length <= 0) {
                        Log.d("DNS", "no dns result");
                    } else {
                        updateIpList(host, Arrays.asList(ips));
                    }
                }
            });
        }
    }

    /**
     * Merges rather than replaces: each entry is kept only if it looks like an IP, is not
     * blacklisted for this host and is not already cached.
     */
    public void updateIpList(String host, List<String> ips) {
        Log.d("DNS", "updateIpList:" + ips.toString());
        List<String> ipList = dnsIps.get(host);
        if (ipList == null) {
            ipList = new ArrayList<>();
            dnsIps.put(host, ipList);
        }

        for (String ip : ips) {
            if (isIp(ip) && canTrust(host, ip) && !ipList.contains(ip)) {
                ipList.add(ip);
            }
        }
    }

    /**
     * Returns true when the host has no blacklist; on a hit it also adds the address to the
     * blacklist again and drops it from the cached list before returning false.
     */
    public boolean canTrust(String host, String ip) {
        if (!blackListIps.containsKey(host)) {
            return true;
        }
        List<String> blackList = blackListIps.get(host);
        if (blackList != null && !blackList.isEmpty()) {
            if (blackList.contains(ip)) {
                Log.d("DNS", host + ":" + ip + ":can NOT TRUST!,blacklist hit");
                putToBlackList(host, ip);
                removeFromWhiteList(host, ip);
                return false;
            }
        }
        return true;
    }

    public void putToBlackList(String host, String ip) {
        List<String> blackList = blackListIps.get(host);
        if (blackList == null) {
            blackList = new ArrayList<>();
            blackListIps.put(host, blackList);
        }
        blackList.add(ip);
        Log.d("DNS", "put to blackList:" + host + ":" + ip);
    }

    /**
     * Matching uses String.contains and removes only the first match; returning right after the
     * removal ends the for-each loop before the modified list could be iterated again.
     */
    public void removeFromWhiteList(String host, String ip) {
        List<String> whiteList = dnsIps.get(host);
        if (whiteList != null) {
            for (String ipInWhiteList : whiteList) {
                if (ipInWhiteList.contains(ip)) {
                    whiteList.remove(ipInWhiteList);
                    Log.d("DNS", "remove from whiteList:" + host + ":" + ip);
                    return;
                }
            }
            Log.d("DNS", "intent to remove but not detected in whiteList:" + host + ":" + ip);
        }
    }

    public List<InetAddress> adapter(String host, List<String> ips) throws UnknownHostException {
        List<InetAddress> result = new ArrayList<>();
        for (String ip : ips) {
            InetAddress address = adapter(host, ip);
            if (address != null) {
                result.add(address);
            }
        }
        return result;
    }

    public InetAddress adapter(String host, String ipashost) throws UnknownHostException {
        String[] parts = ipashost.split("\\.");
        int a = Integer.parseInt(parts[0]);
        int b = Integer.parseInt(parts[1]);
        int c = Integer.parseInt(parts[2]);
        int d = Integer.parseInt(parts[3]);

        byte[] ip = new byte[]{(byte) a, (byte) b, (byte) c, (byte) d};
        return InetAddress.getByAddress(host, ip);
    }

    private static boolean isIp(String ipStr) {
        if (TextUtils.isEmpty(ipStr))
            return false;
        // Accepts four dot-separated runs of digits, so only IPv4-shaped strings pass; IPv6
        // replies are dropped by updateIpList.
        Pattern ip = Pattern.compile("^[0-9]*\\.[0-9]*\\.[0-9]*\\.[0-9]*$");
        return ip.matcher(ipStr).find();
    }
}
