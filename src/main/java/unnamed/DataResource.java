package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree (the config's category tree): its item, its children and the tree's root node.
 */
public class DataResource<T> {

    public T info;
    public DataResource<T> root;
    public List<DataResource<T>> children = new ArrayList<DataResource<T>>();

    public DataResource(T info) {
        this.info = info;
        this.root = this;
    }
}
