/*
 * Callback that AsyncImage and AsyncLoader call when their background run finishes.
 */
package be.valrania.mymove.listener;

public interface AsyncImageListener {
    public void onLoadComplet();
}
