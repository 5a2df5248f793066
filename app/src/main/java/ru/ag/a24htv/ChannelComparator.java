/*
 * Orders channels for display: channels with positive ids sort by num, or by id when num is 0,
 * with penalties that push channels the user lacks, or cannot use, later. For example, num 12 but
 * unavailable gives 10000012, so it sorts after an available channel with num 0 and id 5, which
 * gives 5.
 */
package ru.ag.a24htv;

import java.util.Comparator;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.User;

public class ChannelComparator  implements Comparator<Channel> {
    @Override
    public int compare(Channel c1, Channel c2) {
        if (c1.id > 0 && c2.id > 0){
            // channels missing from the user's list sort last, unavailable ones before them
            int p1 = c1.num == 0 ? c1.id : c1.num;
            if (!User.hasChannel(c1.id))
                p1 += 20000000;
            else{
                if (!User.getChannel(c1.id).isAvailable)
                    p1 += 10000000;
            }
            int p2 = c2.num == 0 ? c2.id : c2.num;
            if (!User.hasChannel(c2.id))
                p2 += 20000000;
            else{
                if (!User.getChannel(c2.id).isAvailable)
                    p2 += 10000000;
            }
            return Integer.compare(p1, p2);
        }else
            return Integer.compare(c1.id > 0 ? 0 : 1, c2.id > 0 ? 0 : 1);
    }

}
