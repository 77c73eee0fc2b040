/*
 * Gives access to the list of view models held for one class.
 */
package com.github.galralio.jeanson.mapper;

import java.util.List;

public interface JsonViewsModel {

    List<JsonViewModel> getViews();
}
