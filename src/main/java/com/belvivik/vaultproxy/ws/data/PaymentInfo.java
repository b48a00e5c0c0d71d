/*
 * An EntityInfo that declares no fields of its own; it carries only the inherited ones.
 */
package com.belvivik.vaultproxy.ws.data;

import com.belvivik.coreproxy.ws.data.EntityInfo;

public class PaymentInfo extends EntityInfo
{
    private static final long serialVersionUID = 1L;
}
