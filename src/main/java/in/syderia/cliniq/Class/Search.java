/*
 * Wraps one search query string and provides a fixed static list of sample symptom queries.
 */
package in.syderia.cliniq.Class;

import java.util.Arrays;
import java.util.List;

public class Search
{
    private String SearchQuery;
    public Search(String searchquery)
    {
        this.SearchQuery = searchquery;
    }

    public String getSearchQuery() {
        return SearchQuery;
    }

    /**
     * Arrays.asList returns a fixed-size list: elements can be replaced, but add or remove throws
     * UnsupportedOperationException.
     */
    public static List<Search> SearchQueries = Arrays.asList(new Search("Fever"), new Search("Fever at night"), new Search("Cold"), new Search("Vertigo"), new Search("Headache"), new Search("Vomit"));
}
