/*
 * Callback that receives remapping problems, split into errors and warnings.
 */
package com.dorviza.webcenter.search.model.io.referenceremapping;

import com.valvonex.wc.ejb.ErrorTag;

public interface RemapErrorHandler {
    void publishError(ErrorTag errorTag);
    void publishWarning(ErrorTag errorTag);
}
