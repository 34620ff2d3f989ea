/*
 * Gson model of one search page: the list of Design items, the Sorts and Filters of the listing,
 * the currency in three forms, and the paging numbers. List here is java.util.List from the
 * import, which shadows this package's List class.
 */
package com.synera.android.models.searchResults;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a search: the products, sorts, filters and currency.
 */
public class Search {

    @SerializedName("designs")
    @Expose
    private List<Design> designs;
    @SerializedName("sorts")
    @Expose
    private Sorts sorts;
    @SerializedName("filters")
    @Expose
    private Filters filters;
    /**
     * Parsing relies on SerializedName, not the field name, so the key string_symbol maps to
     * strCurrencySymbol.
     */
    @SerializedName("hex_symbol")
    @Expose
    private String hexSymbol;
    @SerializedName("string_symbol")
    @Expose
    private String strCurrencySymbol;
    @SerializedName("symbol")
    @Expose
    private String symbol;
    /**
     * totalPages and nextPage are boxed Integers and null when their keys are absent.
     */
    @SerializedName("total_pages")
    @Expose
    private Integer totalPages;
    @SerializedName("next_page")
    @Expose
    private Integer nextPage;

    public List<Design> getDesigns() {
        return designs;
    }

    public Sorts getSorts() {
        return sorts;
    }

    public Filters getFilters() {
        return filters;
    }

    public String getHexSymbol() {
        return hexSymbol;
    }

    public String getStrCurrencySymbol() {
        return strCurrencySymbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public Integer getNextPage() {
        return nextPage;
    }
}
