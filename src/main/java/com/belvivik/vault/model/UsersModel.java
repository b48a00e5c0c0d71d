/*
 * Keeps the company user list, first filling it from a local cache keyed by the signed-in user and
 * then, unless Vault.isKryptosCloud() is true, from a ListCompanyUserRequest dispatched through
 * TaskManager. cachedUsers is read lazily once and then shared by the lookup, add and save
 * methods. userAdded marks additions that are not yet saved. Callers add users with addCachedUser
 * and then persist them with saveCachedUsers.
 */
package com.belvivik.vault.model;

import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.UserCriteria;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.proxy.parameter.ListCompanyUserRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ListCompanyUserResult;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vault.Vault;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vaultproxy.ws.proxy.Cache;
import com.belvivik.vaultproxy.ws.proxy.CacheKeyFactory;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UsersModel extends ListModel<UserInfo, UserItemModel>{

    private static final Logger logger = LogManager.getLogger(UsersModel.class);

    private UserCriteria criteria;
    /**
     * Stays null until the first getCachedUsers call, and stays null after it if the cache
     * returned nothing.
     */
    private List<UserInfo> cachedUsers = null;
    /**
     * Set when addCachedUser appends a user; cleared on a fresh cache read and on a successful
     * save.
     */
    private boolean userAdded = false;

    public UsersModel(){
        super(UserItemModel.class);
        criteria = new UserCriteria();
    }

    public UserCriteria getCriteria(){
        return criteria;
    }

    private String getLocalCacheKey(){
        CoreUserCredential userCredential = TaskManager.getInstance().getUserCredential();
        // The key includes the credential's user id, so each signed-in user has a separate cached
        // list.
        String key = CacheKeyFactory.getKey("users", userCredential.getUserId(), "all.info");
        return key;
    }

    private List<UserInfo> getCachedUsers(){
        // Memoized: once a list exists, the cache is not read again.
        if (cachedUsers != null) return cachedUsers;

        String key = getLocalCacheKey();
        cachedUsers = Cache.getInstance().get(key, new TypeReference<List<UserInfo>>(){});

        // A list just read from the cache has no unsaved additions.
        userAdded = false;
        return cachedUsers;
    }

    private void loadCachedUsers(){
        List<UserInfo> users = getCachedUsers();
        if (users == null) return;
        this.setDataItems(users);
    }

    /**
     * @return the added UserItemModel for further settings if any
     */
    public UserItemModel addCachedUser(UserInfo user){
        // A missing user or blank username returns null and changes nothing.
        if (user == null || StringUtil.isNullOrEmpty(user.getUsername())){
            logger.warn("UserInfo is not valid.");
            return null;
        }

        List<UserInfo> users = getCachedUsers();
        // With no cached list yet, a new one is started so saveCachedUsers has something to write.
        if (users == null){
            users = new LinkedList<>();
            cachedUsers = users;
        }

        UserItemModel existingUser =
                this.getItems().stream().filter(u ->user.getUsername().equals(u.getDataItem().getUsername())).findAny().orElse(null);
        if (existingUser != null){
            logger.debug("Already has user {} in the list", user.getUsername());
            return existingUser; // user has already added, just return it
        }

        // The new user goes into both the cached list and the visible items.
        users.add(user);
        UserItemModel newUser = new UserItemModel(user);
        this.getItems().add(newUser);
        userAdded = true;

        return newUser;
    }

    public UserInfo getCachedUser(String usernameOrId){
        if (StringUtil.isNullOrWhiteSpace(usernameOrId)) return null;
        // The input is trimmed and lowercased but compared with equals against the stored id and
        // username, so " Bob " matches only a stored "bob".
        String lookup = usernameOrId.trim().toLowerCase();

        List<UserInfo> users = getCachedUsers();
        if (users == null) return null;

        return users.stream().filter(u -> lookup.equals(u.getId()) || lookup.equals(u.getUsername())).findFirst().orElse(null);
    }

    // should be called after addCachedUser
    public boolean saveCachedUsers(){
        // A save without a loaded or added list is refused.
        if (cachedUsers == null || cachedUsers.isEmpty()) {
            logger.debug("No cached users loaded/added.");
            return false;
        }

        if (!userAdded){
            logger.debug("No user added.");
            return false;
        }

        // Users with a blank id are left out of what is written, but they stay in the in-memory
        // list.
        List<UserInfo> users = cachedUsers.stream().filter(u ->!StringUtil.isNullOrWhiteSpace(u.getId())).collect(Collectors.toList());
        if (users.isEmpty()) {
            logger.warn("No valid users found.");
            return false;
        }

        String key = getLocalCacheKey();
        // If put fails, userAdded stays true so a later call can retry.
        boolean saved = Cache.getInstance().put(key, users);
        if(saved) {
            userAdded = false;
            logger.info("Cached user list saved. Size={}",users.size());
        }
        return saved;
    }

    @Override
    public void loadData(boolean force) {
        // The cached list is shown before any remote result arrives.
        loadCachedUsers();

        if(Vault.getInstance().isKryptosCloud()){
            // complete at once without a remote request
            this.completed(0);
            return;
        }

        ListCompanyUserRequest request = new ListCompanyUserRequest();
        request.setRefresh(force);
        ProxyTask task = new ProxyTask(request) {
            @Override
            public void onCompleted(ServiceProxyResult result) {
                // A null result is given a fixed non-zero status, so it is handled as a failure.
                int status = (result == null) ? 100007 : result.getStatus();
                logger.info("Users loading completed with status {}", StatusCode.toString(status));
                if (status == 0){
                    ListCompanyUserResult data = (ListCompanyUserResult)result;
                    // Only a successful result replaces the items with the remote list.
                    setDataItems(data.getUsers(), true);
                }
                // completed runs for every status, so listeners finish even on failure.
                completed(status);
            }
        };

        TaskManager.getInstance().dispatch(task);
    }
}
