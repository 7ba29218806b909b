/*
 * Pairs a device's fixed data with its custom parameters.
 */
package com.selvino.mobileir.mobileirparts.engine.model

data class ParamLine(
        var fixedParamLine: FixedParamLine,
        var customParamLine: CustomParamLine
) {
    /**
     * Joins both texts without a separator, because the custom text begins with a space.
     */
    override fun toString(): String {
        return "$fixedParamLine$customParamLine"
    }
}
