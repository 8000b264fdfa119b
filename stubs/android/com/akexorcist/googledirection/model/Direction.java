// Stand-in for GoogleDirection's Direction (Google's directions service is not here; see GoogleDirection).
package com.akexorcist.googledirection.model;

import java.util.List;

public class Direction {
    private final List<Route> routeList;

    public Direction(List<Route> routeList) {
        this.routeList = routeList;
    }

    public List<Route> getRouteList() {
        return routeList;
    }
}
