package ru.ag.a24htv;

/**
 * The type of ProgramFilterAdapter's row-tap listener field; the adapter never sets one.
 */
public class RecyclerItemClickListener {
}
