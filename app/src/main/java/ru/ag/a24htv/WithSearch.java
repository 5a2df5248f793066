package ru.ag.a24htv;

/**
 * A screen part that can filter what it shows by a search text.
 */
public interface WithSearch {
    void search(String text);
}
