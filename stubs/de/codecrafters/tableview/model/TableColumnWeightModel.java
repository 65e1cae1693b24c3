// Stand-in for de.codecrafters.tableview.model.TableColumnWeightModel (SortableTableView 2.x, not
// served): the column count and each column's width weight (default 1).
package de.codecrafters.tableview.model;

import java.util.Arrays;

public class TableColumnWeightModel {
    private final int[] _weights;

    public TableColumnWeightModel(int columnCount) {
        _weights = new int[columnCount];
        Arrays.fill(_weights, 1);
    }

    public void setColumnWeight(int columnIndex, int weight) {
        _weights[columnIndex] = weight;
    }

    public int getColumnWeight(int columnIndex) {
        return _weights[columnIndex];
    }

    public int getColumnCount() {
        return _weights.length;
    }
}
