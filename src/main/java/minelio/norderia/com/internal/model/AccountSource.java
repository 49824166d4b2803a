/*
 * Abstract base requiring each subclass to produce a LoginInfo on request.
 */
package minelio.norderia.com.internal.model;

public abstract class AccountSource {
    public abstract LoginInfo getLoginInfo();
}
