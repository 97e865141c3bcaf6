// Stand-in for AMap's com.amap.api.services.route.BusRouteResult (the AMap search SDK is not served). The
// stand-in route search plans ride routes only, so this result type is never produced.
package com.amap.api.services.route;

public class BusRouteResult {
}
