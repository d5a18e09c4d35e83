/*
 * Stand-in for the UI toolkit (not the toolkit itself): what a hierarchical table shows of its
 * tree.
 */
package oracle.cabo.ui.data.tree;

/**
 * The expansion state of a hierarchical table.
 */
public interface HGridDataProxy
{
}
