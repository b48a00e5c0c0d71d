/*
 * Holds the gatekeeper policy settings as a mutable bean: switches for self-registration and
 * self-approval, a storage quota, a default user certificate expiry, an email filter, and a set of
 * on/off flags choosing which parties are told about sharing, user, endpoint and role events.
 * Every field has an initializer, so a newly constructed instance already carries a complete
 * policy, and a caller only needs to set what differs. Each getter returns its field as is and
 * each setter overwrites it with no check, so the object does no validation and no locking of its
 * own.
 */
package com.belvivik.common.config;

import com.belvivik.common.util.StringFilter;

/**
 * Fields are protected rather than private, so a subclass can read or change a setting directly
 * without going through the setters below.
 */
public class GatekeeperConfig {
    /**
     * Self-registration is off by default, while the two self-approval switches below default to
     * on; the three are independent booleans and nothing here makes one depend on another.
     */
    protected boolean allowUserSelfRegistration = false;
    protected boolean allowSelfSharingApproval = true;
    protected boolean allowSelfEndpointApproval = true;
    /**
     * Both numeric settings start at zero and their setters accept any value, including negatives;
     * what zero means for the quota or the expiry is left to the code that reads them. The quota
     * is a long, so values above 2,147,483,647 fit.
     */
    protected long storageQuota = 0;
    protected int defaultUserCertExpiry = 0;

    /**
     * Each instance gets its own StringFilter, so two configs share a filter only if the same one
     * is handed to both through the setter.
     */
    protected StringFilter emailFilter = new StringFilter();

    /**
     * Notification defaults: the shared-document recipient, password resets, user registration to
     * admins, pending endpoints to admins, endpoint approval to users and all four role assignment
     * and revocation flags start on; owner and admin sharing notices, all three user-creation
     * notices and endpoint registration to admins start off.
     */
    protected boolean docSharingOwnerNotification = false;
    protected boolean docSharingRecipientNotification = true;
    protected boolean docSharingAdminNotification = false;
    protected boolean userCreationAdminNotification = false;
    protected boolean userCreationCreatorNotification = false;
    protected boolean userCreationUserNotification = false;
    protected boolean userPwdResetNotification = true;
    protected boolean userRegistrationAdminNotification = true;
    protected boolean endpointRegistrationAdminNotification = false;
    protected boolean endpointPendingAdminNotification = true;
    protected boolean endpointApprovalUserNotification = true;
    protected boolean roleAssignmentUserNotification = true;
    protected boolean roleAssignmentAdminNotification = true;
    protected boolean roleRevocationUserNotification = true;
    protected boolean roleRevocationAdminNotification = true;

    /**
     * Boolean accessors use the get prefix instead of is; JavaBeans introspection accepts either
     * form for a boolean, so the property names still come out as allowUserSelfRegistration and so
     * on.
     */
    public boolean getAllowUserSelfRegistration() {
        return allowUserSelfRegistration;
    }

    public void setAllowUserSelfRegistration(boolean allowUserSelfRegistration) {
        this.allowUserSelfRegistration = allowUserSelfRegistration;
    }

    public boolean getAllowSelfSharingApproval() {
        return allowSelfSharingApproval;
    }

    public void setAllowSelfSharingApproval(boolean allowSelfSharingApproval) {
        this.allowSelfSharingApproval = allowSelfSharingApproval;
    }

    public boolean getAllowSelfEndpointApproval() {
        return allowSelfEndpointApproval;
    }

    public void setAllowSelfEndpointApproval(boolean allowSelfEndpointApproval) {
        this.allowSelfEndpointApproval = allowSelfEndpointApproval;
    }

    public long getStorageQuota() {
        return storageQuota;
    }

    public void setStorageQuota(long storageQuota) {
        this.storageQuota = storageQuota;
    }

    public int getDefaultUserCertExpiry() {
        return defaultUserCertExpiry;
    }

    public void setDefaultUserCertExpiry(int defaultUserCertExpiry) {
        this.defaultUserCertExpiry = defaultUserCertExpiry;
    }

    /**
     * Returns the live filter, not a copy, so changes a caller makes through it are seen by every
     * later reader of this config.
     */
    public StringFilter getEmailFilter() {
        return emailFilter;
    }

    /**
     * Replaces the filter reference outright; null is not rejected here, so getEmailFilter would
     * then return null.
     */
    public void setEmailFilter(StringFilter emailFilter) {
        this.emailFilter = emailFilter;
    }

    public boolean getDocSharingOwnerNotification() {
        return docSharingOwnerNotification;
    }

    public void setDocSharingOwnerNotification(boolean docSharingOwnerNotification) {
        this.docSharingOwnerNotification = docSharingOwnerNotification;
    }

    public boolean getDocSharingRecipientNotification() {
        return docSharingRecipientNotification;
    }

    public void setDocSharingRecipientNotification(boolean docSharingRecipientNotification) {
        this.docSharingRecipientNotification = docSharingRecipientNotification;
    }

    public boolean getDocSharingAdminNotification() {
        return docSharingAdminNotification;
    }

    public void setDocSharingAdminNotification(boolean docSharingAdminNotification) {
        this.docSharingAdminNotification = docSharingAdminNotification;
    }

    public boolean getUserCreationAdminNotification() {
        return userCreationAdminNotification;
    }

    public void setUserCreationAdminNotification(boolean userCreationAdminNotification) {
        this.userCreationAdminNotification = userCreationAdminNotification;
    }

    public boolean getUserCreationCreatorNotification() {
        return userCreationCreatorNotification;
    }

    public void setUserCreationCreatorNotification(boolean userCreationCreatorNotification) {
        this.userCreationCreatorNotification = userCreationCreatorNotification;
    }

    public boolean getUserCreationUserNotification() {
        return userCreationUserNotification;
    }

    public void setUserCreationUserNotification(boolean userCreationUserNotification) {
        this.userCreationUserNotification = userCreationUserNotification;
    }

    public boolean getUserPwdResetNotification() {
        return userPwdResetNotification;
    }

    public void setUserPwdResetNotification(boolean userPwdResetNotification) {
        this.userPwdResetNotification = userPwdResetNotification;
    }

    public boolean getUserRegistrationAdminNotification() {
        return userRegistrationAdminNotification;
    }

    public void setUserRegistrationAdminNotification(boolean userRegistrationAdminNotification) {
        this.userRegistrationAdminNotification = userRegistrationAdminNotification;
    }

    public boolean getEndpointRegistrationAdminNotification() {
        return endpointRegistrationAdminNotification;
    }

    public void setEndpointRegistrationAdminNotification(boolean endpointRegistrationAdminNotification) {
        this.endpointRegistrationAdminNotification = endpointRegistrationAdminNotification;
    }

    public boolean getEndpointPendingAdminNotification() {
        return endpointPendingAdminNotification;
    }

    public void setEndpointPendingAdminNotification(boolean endpointPendingAdminNotification) {
        this.endpointPendingAdminNotification = endpointPendingAdminNotification;
    }

    public boolean getEndpointApprovalUserNotification() {
        return endpointApprovalUserNotification;
    }

    public void setEndpointApprovalUserNotification(boolean endpointApprovalUserNotification) {
        this.endpointApprovalUserNotification = endpointApprovalUserNotification;
    }

    public boolean getRoleAssignmentUserNotification() {
        return roleAssignmentUserNotification;
    }

    public void setRoleAssignmentUserNotification(boolean roleAssignmentUserNotification) {
        this.roleAssignmentUserNotification = roleAssignmentUserNotification;
    }

    public boolean getRoleAssignmentAdminNotification() {
        return roleAssignmentAdminNotification;
    }

    public void setRoleAssignmentAdminNotification(boolean roleAssignmentAdminNotification) {
        this.roleAssignmentAdminNotification = roleAssignmentAdminNotification;
    }

    public boolean getRoleRevocationUserNotification() {
        return roleRevocationUserNotification;
    }

    public void setRoleRevocationUserNotification(boolean roleRevocationUserNotification) {
        this.roleRevocationUserNotification = roleRevocationUserNotification;
    }

    public boolean getRoleRevocationAdminNotification() {
        return roleRevocationAdminNotification;
    }

    public void setRoleRevocationAdminNotification(boolean roleRevocationAdminNotification) {
        this.roleRevocationAdminNotification = roleRevocationAdminNotification;
    }
}
