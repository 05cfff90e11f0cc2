/*
 * Serializable page of results: a Vector of items, a has-more flag, and a next-page URL that an
 * optional listener can compute from the list itself.
 */
package frame.base.bean;

import java.io.Serializable;
import java.util.Vector;

public class PageList<T> implements Serializable {
    private static final long serialVersionUID = 5239968360684098813L;

    public interface NextPageListener<T> extends Serializable {
        public String fetchNextUrl(PageList<T> pageList);
    }

    private Vector<T> items = new Vector<T>();
    private boolean hasMore;

    private NextPageListener<T> nextPageListener;


    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public Vector<T> getItems() {
        // Recreates the Vector when setItems was given null, so this getter never returns null.
        if (items == null) {
            items = new Vector<T>();
        }
        return items;
    }

    public void setItems(Vector<T> items) {
        this.items = items;
    }

    public String getNextPageUrl() {
        if (nextPageListener != null) {
            // When a listener is present, its answer overwrites the stored URL on every call;
            // otherwise the value set through setNextPageUrl is returned.
            nextPageUrl = nextPageListener.fetchNextUrl(this);
            
        }
        return nextPageUrl;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public String nextPageUrl;
}
