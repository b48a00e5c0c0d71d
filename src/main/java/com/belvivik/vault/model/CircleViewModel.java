/*
 * CircleInfo subclass that copies another circle's fields so it can be displayed by name.
 */
package com.belvivik.vault.model;

import com.belvivik.coreproxy.ws.data.CircleInfo;

public class CircleViewModel extends CircleInfo {
    private static final long serialVersionUID = 1L;

    /**
     * Copies all ten fields from the given circle, which must not be null; the related parent
     * circle and company objects are shared, not copied.
     */
    public CircleViewModel(CircleInfo circle) {
        this.id = circle.getId();
        this.companyId = circle.getCompanyId();
        this.parentCircleId = circle.getParentCircleId();
        this.type = circle.getType();
        this.status = circle.getStatus();
        this.registration = circle.getRegistration();
        this.description = circle.getDescription();
        this.name = circle.getName();
        this.parentCircle = circle.getParentCircle();
        this.company = circle.getCompany();
    }

    @Override
    public String toString() {
        return this.name;
    }
}
