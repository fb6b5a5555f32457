/*
 * Chooses one "ChoiName" from a list of maps at random, with a chance proportional to its integer
 * "Weight"; entries with weight 0 are skipped.
 */
package com.calsavik.batterydoctor.ads

/**
 * 根据权重抽奖
 */
class WeightedRandomPicker {

    fun pick(listChoice: ArrayList<out HashMap<*, *>>): String {
        //创建最小值最大值映射
        val listMinMax = ArrayList<HashMap<String, Any>>()

        //最小值从0开始
        var min = -1

        //遍历
        for (hashMap in listChoice) {
            //获取奖品的名称
            val choiName = hashMap["ChoiName"] as String
            //获取改奖品权重
            val weight = hashMap["Weight"] as Int
            //如果为0，直接忽略
            if (weight == 0) {
                continue
            }
            //最小值为上一个最大值加1
            val minR = ++min

            //增加权重，并修改最小值
            min += weight - 1

            //添加到映射信息集合
            val r = HashMap<String, Any>()
            r["ChoiName"] = choiName
            r["minR"] = minR
            r["maxR"] = min

            listMinMax.add(r)
        }
        // Each entry owns a run of integers as long as its weight. For example, weights A=2, B=0,
        // C=3 give A 0..1 and C 2..4, and min ends at 4, so nextInt(5) picks A with chance 2/5.
        // With no positive weight, min stays -1 and nextInt(0) throws IllegalArgumentException.
        val rt = java.util.Random().nextInt(min + 1)
        //查找是哪个区间包含
        for (r in listMinMax) {
            //取出奖品区间数据
            val minR = r["minR"] as Int
            val maxR = r["maxR"] as Int

            if (minR <= rt && rt <= maxR) {
                return r["ChoiName"] as String
            }
        }
        return ""
    }
}
