package com.zenmeno.drunkmodenew.parseobjects;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

@ParseClassName("findMyDrunk_requests")
public class FindMyDrunkRequests extends ParseObject {

    /**
     * Returns a fresh ArrayList, so changes to it do not alter the stored "requests" field. A row
     * without that field yet gives an empty list.
     */
    public ArrayList<String> getRequests() {
        List<String> requests = getList("requests");

        return requests != null ? new ArrayList<>(requests) : new ArrayList<String>();
    }
}
