// Stand-in for the official sign-in and billing SDK (not served): only its view listener type is used.
package com.valrovan.official.view;

public class LoginSuccessView {

    public interface Listener {
    }
}
