/*
 * Defines the string action names used as keys when reporting events: the fv names cover a new
 * order and the start and end of the check and fetch steps, and the tx names cover init, login,
 * camera and fv steps.
 */
package cn.m4399.operate;

/**
 * Action types for reporting.
 */
public interface ActionKeys {
    String fvNewOrder = "action_fv_new_order";
    String fvCheckStart = "action_fv_check_start";
    String fvCheckEnd = "action_fv_check_end";
    String fvFetchStart = "action_fv_fetch_start";
    String fvFetchEnd = "action_fv_fetch_end";
    String txInit = "action_tx_init";
    String txLogin = "action_tx_login";
    String txOpenCamera = "action_tx_open_camera";
    String txFvStart = "action_tx_fv_start";
    String txFvEnd = "action_tx_fv_end";
}
