// Stand-in for the AMap route search (an outside map service, not served by any registry); the
// code only declares a field of this type.
package com.amap.api.services.route;

public class RouteSearch {
}
