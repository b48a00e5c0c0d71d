/*
 * Keeps an observable list of user view models for JavaFX binding, plus the selected user and an
 * online flag. The constructor fills the list with two new entries, and SetCurrentItem later
 * chooses one of them by id.
 */
package com.belvivik.vault.model;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class UserCollectionModel {
    /**
     * Public and replaceable through setItems, so LoadUsers and SetCurrentItem act on whichever
     * list is set at the time.
     */
    public ObservableList<UserViewModel> items;
    private Boolean isOnline = false;
    private UserViewModel currentItem;

    public UserCollectionModel(){
        items = FXCollections.observableArrayList();
        LoadUsers();
    }

    public void LoadUsers(){
        List<UserViewModel> users = new ArrayList<>();
        UserViewModel vm = new UserViewModel();
        UserViewModel vm2 = new UserViewModel();
        users.add(vm);
        users.add(vm2);

        // The list is cleared only when the new batch is non-empty, so an empty load keeps the
        // current entries.
        if(users != null && users.size() > 0){
            items.clear();
            for (UserViewModel user : users) {
                items.add(user);
            }
        }
    }

    public void SetCurrentItem(String userId){
        for (UserViewModel user : items){
            // The first match wins. A null id or no match leaves currentItem at its previous
            // value.
            if (userId != null && user.userId != null && userId.equals(user.userId.get())){
                currentItem = user;
                break;
            }
        }
    }

    public ObservableList<UserViewModel> getItems() {
        return items;
    }

    public void setItems(ObservableList<UserViewModel> items) {
        this.items = items;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public UserViewModel getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(UserViewModel currentItem) {
        this.currentItem = currentItem;
    }
}
