/*
 * Holds one error message; the no-argument constructor keeps the default network-failure text.
 */
package com.prinonix.merchant.protocol;

public class ErrorMessages {

    public static class ErrorMessage {
        public String message = "网络不给力哦...";

        public ErrorMessage(String message) {
            this.message = message;
        }

        public ErrorMessage() {
        }
    }
}
