/*
 * Keeps an observable list of item models, each wrapping one data item, and coordinates loading
 * it. load checks under a lock whether a load is already running or whether cached items can be
 * reused. It then sets the loading flag and calls the subclass's loadData, which must later call
 * completed to clear that flag. setDataItems builds one item model per data item through the item
 * type's no-argument constructor, then either replaces the list or appends to it.
 */
package com.belvivik.vault.model;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class ListModel<T, D extends ListItemModel<T>> extends BaseModel {
    private static final Logger logger = LogManager.getLogger(ListModel.class);

    /**
     * Needs an accessible no-argument constructor; items whose model cannot be created are skipped
     * with a warning.
     */
    private final Class<D> itemModelType;
    private final ObservableList<D> items = FXCollections.observableList(new LinkedList<>());
    private final BooleanProperty loading = new SimpleBooleanProperty(false);
    private final Object locker = new Object();

    public ListModel(Class<D> itemModelType) {
        super();

        if (itemModelType == null) {
            throw new IllegalArgumentException("Item model type cannot be null.");
        }

        this.itemModelType = itemModelType;
    }

    public abstract void loadData(boolean refresh);

    /**
     * Exposed read-only; only load and completed change the flag.
     */
    public ReadOnlyBooleanProperty loadingProperty() {
        return this.loading;
    }

    public void load() { this.load(false); }

    public void refresh() { this.load(true); }

    public void load(boolean refresh) {
        synchronized (locker) {
            // A call made while a load is running returns without calling completed.
            if (loading.get()) {
                return;
            }

            // A plain load with items already present reports status 0 at once and fetches
            // nothing.
            if (!refresh && !this.items.isEmpty()) {
                completed(0);
                return;
            }

            loading.set(true);
        }

        // Runs outside the lock; the flag stays true until the subclass calls completed.
        loadData(refresh);
    }

    @Override
    protected void completed(int status) {
        synchronized (locker) {
            loading.set(false);
        }

        super.completed(status);
    }

    public ObservableList<D> getItems() { return this.items; }

    /**
     * Builds a new list each call, so changing it does not touch the observable items.
     */
    public List<T> getDataItems() {
        return getItems()
                .stream()
                .map(m -> m.getDataItem())
                .collect(Collectors.toList());
    }

    public void addDataItems(Collection<T> dataItems) {
        this.setDataItems(dataItems, false);
    }

    public void setDataItems(Collection<T> dataItems) {
        this.setDataItems(dataItems, true);
    }

    public void setDataItems(Collection<T> dataItems, boolean replace) {
        // Null leaves the list untouched, while an empty collection with replace set clears it.
        if (dataItems == null) {
            return;
        }

        List<D> models = new LinkedList<>();
        for (T item : dataItems) {
            try {
                D itemModel = itemModelType.getDeclaredConstructor().newInstance();
                itemModel.setDataItem(item);
                models.add(itemModel);
            } catch (Exception ex) {
                logger.warn("Failed to instantiate {}", itemModelType, ex);
            }
        }

        if (replace) {
            // setAll swaps the whole contents as a single change to the observable list.
            this.getItems().setAll(models);
        } else {
            this.getItems().addAll(models);
        }
    }
}
