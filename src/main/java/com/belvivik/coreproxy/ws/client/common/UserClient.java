/*
 * Sends user queries, lookups, creation, deletion and updates as typed requests through the
 * inherited getResult call, then turns each typed result into a return value. Errors go through
 * the shared status field inherited from the base client: 100002 marks missing input, 10000 marks
 * a local validation failure, and otherwise the service result's own status is returned. get
 * builds on list. getCount and update briefly change the caller's criteria or user info and put
 * the original values back afterwards. create and update validate locally before any request is
 * sent.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.validator.Validator;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.common.ws.criteria.UserCriteria;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.data.UserProfileInfo;
import com.belvivik.coreproxy.ws.parameter.common.UserServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.UserServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserClient extends AuthenticatedServiceClient implements Queriable<UserInfo, UserCriteria> {
    private static final Logger logger = LogManager.getLogger(UserClient.class);

    public UserClient() {
        super();
    }

    public UserClient(CoreServiceProxyManager proxyManager) {
        super(proxyManager);
    }

    @Override
    public Long getCount(UserCriteria criteria) {
        if (criteria == null) {
            status = 100002;
            return null;
        }

        logger.trace("Get count for criteria: {}", JsonUtil.toJsonString(criteria));

        // The caller's paging values are saved so the shared criteria object can be handed back
        // unchanged after the count query borrows it.
        Integer originalOffset = criteria.getOffset();
        Integer originalLimit = criteria.getLimit();

        // The count request is sent with offset 0 and limit 0, and only the total field of its
        // result is read.
        criteria.setOffset(0);
        criteria.setLimit(0);

        UserServiceRequest.Query queryReq = new UserServiceRequest.Query();
        queryReq.setCriteria(criteria);
        UserServiceResult.Query queryResult = getResult(queryReq, UserServiceResult.Query.class);

        // Restored right after the call and before the result is checked, so the caller's paging
        // is back in place on both the success and failure paths.
        criteria.setOffset(originalOffset);
        criteria.setLimit(originalLimit);

        // Null stands for failure, so a real count of zero (0L) can be told apart from a missing
        // or failed result.
        if (queryResult != null && queryResult.status == 0) {
            return queryResult.total;
        } else {
            logger.trace("Get count failed for criteria: {}, status={}, requestId={}",
                    JsonUtil.toJsonString(criteria),
                    getLastStatusMessage(),
                    queryResult == null ? null : queryResult.getRequestId());
            return null;
        }
    }

    @Override
    public List<UserInfo> list(UserCriteria criteria) {
        if (criteria == null) {
            status = 100002;
            return null;
        }

        UserServiceRequest.Query queryReq = new UserServiceRequest.Query();
        queryReq.setCriteria(criteria);
        UserServiceResult.Query queryResult = getResult(queryReq, UserServiceResult.Query.class);

        // A result whose list is null counts as a failure, and the caller gets null, not an empty
        // list; merge() runs before the list is handed back.
        if (queryResult != null && queryResult.status == 0 && queryResult.list != null) {
            queryResult.merge();
            return queryResult.list;
        } else {
            return null;
        }
    }

    public UserInfo get(String username) {
        if (username == null || username.isEmpty()) {
            logger.warn("Null/empty username.");
            status = 100002;
            return null;
        }

        UserCriteria criteria = new UserCriteria();
        criteria.setUsername(username);
        // Reuses list with a criteria that holds only the username and takes the first match, so a
        // failed query and a username with no match both go through firstOf.
        return ListUtil.firstOf(list(criteria));
    }

    public int create(UserInfo user, UserProfileInfo profile, List<Integer> errors) {
        if (user == null || profile == null) {
            logger.warn("User info and profile cannot be null.");
            status = 100002;
            return status;
        }

        // Reset first so a flag left by an earlier call cannot fail this one. Both checks run, so
        // errors gathers problems from the user and the profile in one pass.
        status = 0;
        Validator validator = new Validator();
        List<Integer> validatorErrors = validator.check(user);
        if (validatorErrors != null && !validatorErrors.isEmpty()) {
            if (errors != null) errors.addAll(validatorErrors);
            status = 10000;
        }
        validatorErrors = validator.check(profile);
        if (validatorErrors != null && !validatorErrors.isEmpty()) {
            if (errors != null) errors.addAll(validatorErrors);
            status = 10000;
        }
        if (status != 0) {
            logger.warn("Validation failed for new user {}", JsonUtil.toJsonString(validatorErrors));
            return status;
        }

        UserServiceRequest.Create createReq = new UserServiceRequest.Create();
        createReq.setInfo(user);
        createReq.setProfile(profile);
        final UserServiceResult.Create createResult =
                getResult(createReq, UserServiceResult.Create.class);
        // With no typed result, the method returns the shared status as getResult left it, since
        // no result status is available.
        if (createResult == null) {
            return status;
        }
        // The id given by the service is written back into the caller's user object as a side
        // effect.
        user.setId(createResult.userId);
        return createResult.status;
    }

    public int delete(String username) {
        if (username == null || username.isEmpty()) {
            logger.warn("Null/empty username.");
            status = 100002;
            return status;
        }

        UserServiceRequest.Delete delReq = new UserServiceRequest.Delete();
        delReq.setUser(username);
        final UserServiceResult.Delete delResult = getResult(delReq, UserServiceResult.Delete.class);
        if (delResult == null) {
            return status;
        }
        return delResult.status;
    }

    public int update(String userToUpdate, final UserInfo newInfo, final UserProfileInfo newProfile, final List<Integer> errors) {
        if (newInfo == null && newProfile == null) {
            logger.warn("User info and profile cannot be both null for update.");
            status = 100002;
            return status;
        }

        // Copies are made so an absent info or profile can be swapped for an empty object, which
        // lets validation and the request always work on both.
        UserInfo info = newInfo;
        UserProfileInfo profile = newProfile;
        String userIdentifier = userToUpdate;
        if (info == null) info = new UserInfo();
        if (profile == null) profile = new UserProfileInfo();

        // The user is picked from the identifiers in order: an explicit userToUpdate first, then
        // uuid, then username, then id. For example, an empty userToUpdate, a null uuid and the
        // username "u1" select "u1".
        if (StringUtil.isNullOrEmpty(userToUpdate)) {
            if (!StringUtil.isNullOrEmpty(info.getUuid())) {
                userIdentifier = info.getUuid();
            } else if (!StringUtil.isNullOrEmpty(info.getUsername())) {
                userIdentifier = info.getUsername();
            } else if (!StringUtil.isNullOrEmpty(info.getId())) {
                userIdentifier = info.getId();
            } else {
                logger.warn("User not specified.");
                status = 100002;
                return status;
            }
        }

        // The info's required fields are cleared so a partial update with only some fields set can
        // pass the validator. The saved array is put back on the info-failure path and after the
        // request.
        String[] requiredFields = info.getRequiredFields();
        info.setRequiredFields(new String[0]);
        status = 0;
        Validator validator = new Validator();
        List<Integer> validatorErrors = validator.check(info);
        if (validatorErrors != null && !validatorErrors.isEmpty()) {
            if (errors != null) errors.addAll(validatorErrors);
            info.setRequiredFields(requiredFields);
            status = 10000;
        }
        validatorErrors = validator.check(profile);
        if (validatorErrors != null && !validatorErrors.isEmpty()) {
            if (errors != null) errors.addAll(validatorErrors);
            status = 10000;
        }
        if (status != 0) {
            logger.warn("Validation failed for user update {}", JsonUtil.toJsonString(validatorErrors));
            return status;
        }

        UserServiceRequest.Update updateReq = new UserServiceRequest.Update();
        updateReq.setInfo(info);
        updateReq.setProfile(profile);
        updateReq.setUser(userIdentifier);
        // userIdentifier picks the account to change, while info and profile carry the new values.
        final UserServiceResult.Update updateResult = getResult(updateReq, UserServiceResult.Update.class);

        // Put back after the request so the caller's info object keeps its original required
        // fields for later creates or checks.
        info.setRequiredFields(requiredFields);

        if (updateResult == null) {
            return status;
        }
        return updateResult.status;
    }

}
