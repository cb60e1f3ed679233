/*
 * The game's texts. characters[i] is one character: [0] name and '|', [1] the total needed to pick
 * it (and an opponent's starting score), [2]..[7] its text on the select screen ('|' breaks a
 * line), [8] unused, [9] its play style 0..4. dialogues[i] are its lines: [0] greeting, [1] idle
 * chatter, [2] pass, [3] boast, [4] answer to a big play, [5] the player lost, [6] the player
 * won, [7] its skill, [8] unused, [9] answer to the player's skill. skills[i] is its skill's
 * caption; skills[2] takes the receiver's name at its end.
 */
final class GameTexts {

    static String[][] characters = {
        { "阿福|", "90", "斗米|", "技能：顺手牵羊|", "把对手刚打出的牌收进手里。|", "性格：精明|", "村里最会算计的掌柜。|", "", "", "1" },
        { "小翠|", "60", "斗米|", "技能：弃车保帅|", "扔掉手里最没用的一张牌。|", "性格：泼辣|", "快人快语的豆腐西施。|", "", "", "3" },
        { "铁蛋|", "30", "斗米|", "技能：借花献佛|", "把一张牌塞给别人。|", "性格：憨厚|", "力气大、心眼实的庄稼汉。|", "", "", "0" },
    };

    static String[][] dialogues = {
        { "今天手气不错！", "快点出牌呀。", "要不起。", "看我的！", "好牌！", "承让承让。", "算你走运。", "看我顺手牵羊！", "", "你怎么也会这招？" },
        { "来吧，谁怕谁！", "想好了没有？", "过！", "接着！", "哎呀，厉害！", "下次再来！", "哼，不服！", "看我弃车保帅！", "", "这都行？" },
        { "俺来了！", "慢慢想，不急。", "俺不要。", "嘿嘿，出牌！", "俺服了！", "俺赢啦！", "俺输了……", "看俺借花献佛！", "", "俺的牌呢？" },
    };

    static String[] skills = {
        "阿福使出顺手牵羊，把对手的牌收进手里！",
        "小翠使出弃车保帅，扔掉了一张牌！",
        "铁蛋使出借花献佛，把一张牌送给了",
    };

    /** The help screen; '|' breaks a line. */
    static String help = "斗地主：三人一副牌，|叫分最高的当地主，|拿走三张底牌先出牌。|先出完牌的一方获胜。|"
            + "|按键：|左右/4 6：移动光标|上/2：提起牌|下/8：放下牌|确定/5：出牌|9：不出|0：提示|"
            + "*：使用技能（挑战模式）|右软键：暂停菜单|"
            + "|牌型：单张、对子、三张、|三带一、三带二、顺子、|连对、飞机、四带二、|炸弹、火箭。|";
}
