/*
 * Callback that receives a permission request's result arrays and returns a boolean.
 */
package unnamed;

public interface PermissionResultListener {
    boolean onPermissionResult(int requestCode, String[] permissions, int[] results);
}
