package ru.ag.a24htv;

/**
 * Implemented by the activity that hosts the main fragments, so a fragment can report that the
 * user logged in or out.
 */
public interface OnFragmentInteractionListener {
    void onUserAuthorized();

    void onUserLogout();
}
