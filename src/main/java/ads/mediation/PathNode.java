/*
 * Builds a tree from slash-separated paths. Each node stores its segment name and its full path;
 * inner segments become children shared between paths, and the last segment of each path is added
 * as a leaf. Equality compares path and name, which is how addPath finds an existing child to
 * reuse.
 */
package ads.mediation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PathNode {
    String name;
    String path;
    List<PathNode> children = new ArrayList<PathNode>();
    List<PathNode> leaves = new ArrayList<PathNode>();

    public PathNode(String mName, String mPath) {
        name = mName;
        path = mPath;
    }

    public boolean isLeaf() {
        return children.isEmpty() && leaves.isEmpty() ? true : false;
    }

    /**
     * For example, a root with path "" and the segments ["", "a", "b"] drops the empty head, adds
     * child "/a" and then leaf "/a/b". Leaves are appended without a duplicate check, so adding
     * the same path twice gives two leaves.
     */
    public void addPath(String currentPath, String[] paths) {
        while(paths[0] == null || paths[0].equals("")){
            // Skip empty leading segments
            paths = Arrays.copyOfRange(paths, 1, paths.length);
        }
        PathNode node = new PathNode(paths[0], currentPath + "/" + paths[0]);
        if (paths.length == 1) {
            leaves.add(node);
        }else{
            int indexNode = children.indexOf(node);
            if (indexNode == -1){
                children.add(node);
                node.addPath(node.path, Arrays.copyOfRange(paths, 1, paths.length));
            }else{
                children.get(indexNode).addPath(node.path, Arrays.copyOfRange(paths, 1, paths.length));
            }
        }
    }

    @Override
    public boolean equals(Object obj){
        PathNode other = (PathNode)obj;
        return path.equals(other.path) && name.equals(other.name);
    }
    public void printIndented(int indent) {
        for(int i = 0; i < indent; i++){
            System.out.print(" ");
        }
        // Children print before leaves, each two spaces deeper, and only leaf nodes show their
        // name after the arrow.
        System.out.println(path + (isLeaf() ? (" -> " + name) : ""));
        for(PathNode child : children){
            child.printIndented(indent + 2);
        }
        for(PathNode leaf : leaves){
            leaf.printIndented(indent + 2);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
