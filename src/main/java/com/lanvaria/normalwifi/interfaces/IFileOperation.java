package com.lanvaria.normalwifi.interfaces;

/**
 * The toolbar and bottom bar actions that a file page's container hands to the page.
 */
public interface IFileOperation {
    void onNavigation();

    void onAction();

    void onDeletion();

    void onSharing();

    void onPageChanged();
}
