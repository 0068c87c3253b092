// Stand-in for the global-search app's client SDK: the data of a search answer (the kit reads none of it).
package searchmodel;

public class SearchData {
}
