package ru.ag.a24htv;

import ru.ag.a24htv.Data.DayOfSchedule;

/**
 * При наследовании позволяет загрузить полное расписание или данные текущей
 * даты.
 */
public interface UsesScheduleDays {

    void loadCurrentDay(DayOfSchedule data);
    /**
     * resultCode is given to the implementer unchanged.
     */
    void loadWholeSchedule(int resultCode);
}
