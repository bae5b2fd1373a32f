/*
 * Wraps a PathNode root: addPath splits a path on "/" to grow the tree, and findLeafParent follows
 * first children down to the first node that holds leaves, caching it in cursor, where printTree
 * starts printing.
 */
package ads.mediation;

public class TreeWalker {
    PathNode root;
    PathNode cursor;

    public TreeWalker(PathNode mRoot){
        root = mRoot;
        cursor = null;
    }

    public void addPath(String path) {
        String[] paths = path.split("/");
        root.addPath(root.path, paths);
    }

    public void printTree() {
        findLeafParent();
        cursor.printIndented(0);
    }

    public PathNode findLeafParent() {
        // The cached cursor is returned as is, so paths added later do not move it.
        if (cursor != null) return cursor;

        // Follow first children down to the first node that holds leaves
        PathNode start = root;
        while (start.leaves.size() <= 0) {
            start = start.children.get(0);
        }
        cursor = start;

        return cursor;
    }
}
