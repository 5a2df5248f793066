package ru.ag.a24htv;

import java.util.ArrayList;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.Data.Video;

/**
 * Screens that show a parental-control prompt for a channel, programme episode, video episode,
 * profile or raw parental value, and a packet purchase dialog.
 */
public interface HasBuyDialog {

        void showParentalDialog(Channel channel);
        void showParentalDialog(Program.Episode program);
        void showParentalDialog(Video.Episode video);
        void showParentalDialog(UserProfile profile);
        void showParentalDialog(int parental);
        void showDialog(ArrayList<Packet> packets, String object);

        /**
         * The player screens' form, which also passes a price.
         */
        default void showDialog(ArrayList<Packet> packets, String object, int price) {
                // The price is not passed on, so an implementer sees it only by overriding this
                // default.
                showDialog(packets, object);
        }

}
