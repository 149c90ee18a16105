package unnamed;

/**
 * All fields are public and mutable, and nothing here checks their ranges.
 */
public final class GameItem {
    public String itemName;
    public byte category;
    public byte tier;
    public short attackPower;
    public short healthBonus;
    public short speed;
    public short critRate;
    public short dodgeRate;
    public short magicPower;
    public byte quality;
    public byte stackLimit;

    /**
     * 构造函数：初始化物品的基本属性
     * @param name          名称
     * @param type          类型
     * @param level         等级
     * @param attackPower   攻击力
     * @param healthBonus   生命加成
     * @param speed         速度
     * @param critRate      暴击率
     * @param dodgeRate     闪避率
     * @param magicPower    魔力
     * @param quality       品质
     * @param stackLimit    堆叠上限
     * @param durability    未使用
     */
    public GameItem(String name, byte type, byte level, short attackPower, short healthBonus,
                    short speed, short critRate, short dodgeRate, short magicPower,
                    byte quality, byte stackLimit, byte durability) {
        // Values are stored exactly as passed. The byte and short types already limit stackLimit
        // to 127 and attackPower to 32767.
        this.itemName = name;
        this.category = type;
        this.tier = level;
        this.attackPower=attackPower;
        this.healthBonus=healthBonus;
        this.speed=speed;
        this.critRate=critRate;
        this.dodgeRate=dodgeRate;
        this.magicPower=magicPower;
        this.quality=quality;
        this.stackLimit=stackLimit;

    }
}
