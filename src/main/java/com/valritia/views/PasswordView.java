/*
 * Declares how a password view is read, set, cleared, shown or hidden and switched between input
 * types, and how a listener is registered for its changes.
 */
package com.valritia.views;

public interface PasswordView {
    void clearPassword();

    String getPassWord();

    void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener listener);

    void setPassword(String password);

    void setPasswordType(PasswordType passwordType);

    void setPasswordVisibility(boolean visible);

    void togglePasswordVisibility();
}
