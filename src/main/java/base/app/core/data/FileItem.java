/*
 * Holds a file's path and name, used as the source for copy or move.
 */
package base.app.core.data;

public class FileItem {
    public String path;
    public String name;

    public FileItem(String path, String name) {
        this.path = path;
        this.name = name;
    }
}
