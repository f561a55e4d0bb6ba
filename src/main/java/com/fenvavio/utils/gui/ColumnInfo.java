package com.fenvavio.utils.gui;

/**
 * A column of the ColumnSelectorDialog table: its header text, its share of the width and what
 * its LabelProvider shows (0 column name, 1 column width).
 */
class ColumnInfo {
    final String header;
    final int weight;
    final int type;

    ColumnInfo(String header, int weight, int type) {
        this.header = header;
        this.weight = weight;
        this.type = type;
    }
}
