/*
 * Holds the game's fixed display text as public static arrays, plus two reassignable music labels.
 * The static initializer runs once, when the class is initialized. The tables it builds are
 * locals, so they are gone when it finishes.
 */
package unnamed;

public final class GameTexts {

    static {
        // Item and shop text tables are built here but never stored
        String[] herbNames = {
            "草药","金疮药","云南白药","人参","酸酸牛奶","行军酒","蜂王蜜",
            "灵芝","九转丹","龟苓膏","朱雀羽","青龙鳞","白虎爪","玄武甲"
        };

        String[] herbDescriptions = {
            "多吃蔬菜有益健康。",
            "加工后的药草,效果更佳。",
            "缺血吗？喝三斤补铁补血口服液吧！",
            "一种可以活的很久的萝卜……",
            "经过发酵的牛奶。",
            "上阵打仗的官兵用以驱寒的自酿酒。",
            "工蜂为蜂王酿制的特供蜜。",
            "一种可以活得很久的蘑菇……",
            "传说中左慈于霍山炼制的仙丹。",
            "龟板与茯苓和制而成，清热散寒补气之佳品。",
            "寄宿着烈焰之神朱雀之力的羽毛。",
            "寄宿着玄雷之神青龙之力的鳞片。",
            "寄宿着战伐之神白虎之力的利爪。",
            "寄宿着润泽之神玄武之力的背甲。",
            "利用圣兽麒麟的鳞片炼制而成的铠甲。"
        };

        String[] swordDescriptions = {
            "青铜打造，常见的轻便武器。",
            "剑柄纹蛇，后为刘备爱用宝剑。",
            "双剑分别纹有龙、凤图案。剑出鞘，彩光华照，劈岩斩风，如凤舞龙吟。",
            "剑体轻盈无重量，相传阴阳两界因有此剑镇守才得以相隔。",
            "采天地灵气，集日月精华，取天山之水，炼不灭神炎，铸造的旷世神剑。",
            "镇天地万物，司阴阳两仪的上古神器。"
        };

        String[] armorDescriptions = {
            "民兵团使用的防御性能很低的甲胄。",
            "低级士卒使用的标准配置防具。",
            "相传使用南蛮秘术制作的甲衣。",
            "用薄如鳞片的铁片缝制而成的战甲，防御效果甚佳。",
            "用精炼金属铸造而成的轻便战铠，可刺敌于万军之中毫发无伤。",
            "获得四圣兽祝福的护身宝甲。"
        };

        // The buff, pack and shop arrays each have seven entries that line up by index; for
        // example, index 0 in all three describes the headband that doubles honor.
        String[] buffDescriptions = {
            "永久获得武勋2倍的效果！",
            "永久获得经验值2倍的效果！",
            "道具掉落几率翻倍！",
            "道具包中所有物品个数增加为99！",
            "永久获得气力无限的效果!",
            "天下最强大的武器，削铁如泥！攻击力增加200!",
            "最坚固的铠甲，防御力提高70，血量上限增加650！"
        };

        String[] packDescriptions = {
            "上纹真武神印的头带,该道具只能购买一次，将自动使用。",
            "雕刻黄龙纹样的玉佩,该道具只能购买一次，将自动使用。",
            "揭示药学百理的著作，该道具只能那个购买一次，将自动使用。",
            "收纳百物的口袋，该道具只能购买一次，将自动使用。",
            "祭祀天地之玺，该道具只能购买一次，将自动使用。",
            "镇天地万物，司阴阳两仪的上古神器，该道具只能购买一次。",
            "获得四圣兽祝福的护身宝甲，该道具只能购买一次。"
        };

        String[] shopDescriptions = {
            "购买真武头巾，开启双倍武勋效果。",
            "购买黄龙玉佩，开启双倍经验效果。",
            "购买神农本经，使物品掉落几率翻倍。",
            "购买福神袋，使现有所有道具数量变为99。",
            "购买天子之玺，获得无限气力效果。",
            "购买最终武器：乾坤。",
            "购买最终装备：四灵。"
        };

        // The armor and sword names each have six entries, in the same order as armorDescriptions
        // and swordDescriptions, so index 5 pairs each final item with its text.
        String[] armorNames = {"布衣","轻甲","藤甲","鳞甲","龙鳞战袍","四灵"};
        String[] swordNames = {"对剑","雌雄剑","龙凤剑","阴阳剑","日月剑","乾坤"};

        String[] portalTexts = {"更多精彩游戏", "尽在游戏频道", "wap.portal.example"};
    }

    /**
     * These two labels are not final, so any code can reassign them at runtime.
     */
    public static String musicOnLabel  = "开启音乐";
    public static String musicOffLabel = "关闭音乐";

    /**
     * Index 0 is an empty string, so the seven real options sit at indexes 1 to 7. The array
     * reference is final, but its elements can still be changed.
     */
    public static final String[] menuItems = {
        "",
        "新游戏",
        "继续游戏",
        "设置",
        "帮助",
        "关于",
        "QQ游戏中心",
        "退出游戏"
    };

    public static final String[] contactInfo = {
        "",
        "",
        "",
        "",
        "示例网络",
        "科技工作室",
        "",
        "客服电话：",
        "000-00000000",
        "",
        "邮箱：",
        "service@support.example"
    };

    /**
     * The empty strings hold positions, so each name keeps its index. For example, index 13 is 诸葛亮
     * and 雷雨翔 appears at both 0 and 26, for 28 entries in all.
     */
    public static final String[] characterNames = {
        "雷雨翔", "孙尚香", "", "", "", "曹华", "徐晃", "曹仁", "曹操", "孙权",
        "庞统", "周瑜", "左慈", "诸葛亮", "", "", "", "", "", "", "", "", "", "", "", "",
        "雷雨翔", "黄盖"
    };

    public static final String[] hintTexts = {
        "随着等级的上升会自动领悟新的招式和技能！",
        "BOSS绝招的威力是很强的。",
        "在施放极限攻击的时候是无敌的！"
    };

    /**
     * The three messages are picked by fixed index.
     */
    public static final String[] promptMessages = {
        "您还需要再发送一次！点击确定返回到发送界面！",
        "尊敬的玩家，您已成功购买迅速复活功能（5次）！请继续的快乐游戏吧！确定后自动存档并回到游戏。。",
        "尊敬的玩家，您已成功激活本游戏的正版验证！感谢您对本产品的支持！确定后自动存档并回到游戏。"
    };

}
