/*
 * List-backed holder of the view models for one class.
 */
package com.github.galralio.jeanson.mapper;

import java.util.ArrayList;
import java.util.List;

public class JsonViewsModelImpl implements JsonViewsModel {

    /**
     * Starts as an empty ArrayList so callers can add to the list returned by getViews directly.
     */
    private List<JsonViewModel> views = new ArrayList<>();

    @Override
    public List<JsonViewModel> getViews() {
        return views;
    }

    public void setViews(List<JsonViewModel> views) {
        this.views = views;
    }
}
