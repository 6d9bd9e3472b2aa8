package com.huawei.hms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Huawei HMS location kit's settings request: the location requests whose
 * providers SettingsClient checks.
 */
public class LocationSettingsRequest {
    private final List<LocationRequest> requests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        this.requests = requests;
    }

    List<LocationRequest> getRequests() {
        return requests;
    }

    public static class Builder {
        private final List<LocationRequest> requests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<>(requests));
        }
    }
}
