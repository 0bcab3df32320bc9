/*
 * Marks a denied request as an ApiException with the fixed message "access denied".
 */
package com.sinch.xms;

public class UnauthorizedException extends ApiException {
    private static final long serialVersionUID = 1L;
    
    UnauthorizedException() {
        super("access denied");
    }
}
