/*
 * Data holder linking a prize parent to a user, with captured value and state.
 */
package com.renriza.model;

public class prizeparentuser {
    public String prizeparentuser_id;
    public String prizeparentuser_captured;
    public String prizeparentuser_state_id;
}
