package ru.valvoro.models

/**
 * Полезная информация с бекенда для проигрывателя
 * @param startTime время начала показа от начала ролика
 * @param maxMidrolls максимальное количество мидроллов
 * @param freqTime время
 * @param freqPoints дистанция между мидроллами
 * @param skipAdv время, через которое можно пропустить рекламу
 * @param points произвольные точки для показа мидролла
 */
class Midrolls(
    var startTime: Double? = 0.0,
    var maxMidrolls: Int? = 0,
    var freqTime: Double? = 0.0,
    var freqPoints: Double? = 0.0,
    var skipAdv: Double? = 0.0,
    var points : List<Double>? = null
)
