/*
 * Turns a ComboBox into a filter-as-you-type field. The constructor snapshots the current items,
 * makes the box editable and listens for key releases. On each release the handler rebuilds the
 * shown list from that snapshot and opens or closes the popup.
 */
package com.lansarix.utils;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Makes a ComboBox editable and narrows its list to the items that contain the typed text.
 */
public class AutoCompleteComboBoxListener<T> {

    private final ComboBox<T> comboBox;
    private final ObservableList<T> data;

    public AutoCompleteComboBoxListener(final ComboBox<T> comboBox) {
        this.comboBox = comboBox;
        // A separate copy, because handle replaces the box's items with each filtered list;
        // filtering always starts from these original items, so deleting characters brings back
        // entries that were hidden.
        this.data = FXCollections.observableArrayList(comboBox.getItems());
        this.comboBox.setEditable(true);
        this.comboBox.addEventHandler(KeyEvent.KEY_RELEASED, this::handle);
    }

    private void handle(KeyEvent event) {
        KeyCode code = event.getCode();
        // Navigation and modifier keys change no text, so refiltering on them would only reset the
        // list while the user moves through it.
        if (code == KeyCode.UP || code == KeyCode.DOWN || code == KeyCode.ENTER || code == KeyCode.TAB
                || code == KeyCode.ESCAPE || code.isModifierKey()) {
            return;
        }
        String text = comboBox.getEditor().getText();
        String typed = text.toLowerCase();
        ObservableList<T> list = FXCollections.observableArrayList();
        for (T item : data) {
            // Case-insensitive substring match: typing "an" keeps "Banana" and "ANT". Null items
            // are skipped.
            if (item != null && item.toString().toLowerCase().contains(typed)) {
                list.add(item);
            }
        }
        comboBox.setItems(list);
        // Puts the typed text back and moves the caret to its end once the items are replaced.
        comboBox.getEditor().setText(text);
        comboBox.getEditor().positionCaret(text.length());
        if (list.isEmpty()) {
            comboBox.hide();
        } else {
            comboBox.show();
        }
    }
}
