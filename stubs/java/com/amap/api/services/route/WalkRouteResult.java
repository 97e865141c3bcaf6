// Stand-in for AMap's com.amap.api.services.route.WalkRouteResult (the AMap search SDK is not served). The
// stand-in route search plans ride routes only, so this result type is never produced.
package com.amap.api.services.route;

public class WalkRouteResult {
}
