/*
 * Marker events posted when the user protocol dialog is accepted or declined.
 */
package com.prinonix.merchant.protocol;

public class ProtocolEvent extends ErrorMessages {

    public static class ProtocolDeclinedEvent extends ProtocolEvent {
    }

    public static class ProtocolAcceptedEvent extends ProtocolEvent {
    }

}
