/*
 * Builds a list of nine sample FakeBridge objects filled with fixed placeholder titles,
 * descriptions, image addresses, an opening time range and coordinates. The entries differ only in
 * the index appended to their titles and in their longitude, which grows by 0.1 per index, so they
 * sit in a row at a single latitude.
 */
package ru.cynetro.bridge.utils;

import java.util.ArrayList;

import ru.cynetro.bridge.io.model.FakeBridge;

public class FakeBridges {
    /**
     * Builds a new list on every call and caches nothing, so a caller can modify the returned list
     * without affecting later calls.
     */
    public static ArrayList<FakeBridge> getFakeBridges() {
        ArrayList<FakeBridge> fakeBridges = new ArrayList<>();
        // Runs for indices 0 through 8. Each index is appended to both titles, so the third
        // entry's English title ends in "2".
        for (int i = 0; i < 9; i++) {
            FakeBridge fakeBridge = new FakeBridge();
            fakeBridge.title = "Тестовый мост" + i;
            fakeBridge.titleEn = "Amazing Bridge" + i;
            fakeBridge.description = "Lorem ipsum dolor sit amet, ut duis lorem provident sed felis blandit, condimentum donec lectus ipsum et mauris, morbi porttitor interdum feugiat nulla donec sodales, vestibulum nisl primis a molestie vestibulum quam, sapien mauris metus risus suspendisse magnis. Augue viverra nulla faucibus egestas eu, a etiam id congue rutrum ante, arcu tincidunt donec quam felis at ornare, iaculis ligula sodales venenatis commodo volutpat neque, suspendisse elit praesent tellus felis mi amet. Inceptos amet tempor lectus lorem est non, ac donec ac libero neque mauris, tellus ante metus eget leo consequat. Scelerisque dolor curabitur pretium blandit ut feugiat, amet lacus pulvinar justo convallis ut, sed natoque ipsum urna posuere nibh eu. Sed at sed vulputate sit orci, facilisis a aliquam tellus quam aliquam, eu aliquam donec at molestie ante, pellentesque mauris lorem ultrices libero faucibus porta, imperdiet adipiscing sit hac diam ut nulla. Lacus enim elit pulvinar donec vehicula dapibus, accumsan purus officia cursus dolor sapien, eu amet dis mauris mi nulla ut. Non accusamus etiam pede non urna tempus, vestibulum aliquam tortor eget pharetra sodales, in vestibulum ut justo orci nulla, lobortis purus sem semper consectetuer magni purus. Dolor a leo vestibulum amet ut sit, arcu ut eaque urna fusce aliquet turpis, sed fermentum sed vestibulum nisl pede, tristique";
            // The English description holds the same placeholder text as the other description
            // field.
            fakeBridge.descriptionEn = "Lorem ipsum dolor sit amet, ut duis lorem provident sed felis blandit, condimentum donec lectus ipsum et mauris, morbi porttitor interdum feugiat nulla donec sodales, vestibulum nisl primis a molestie vestibulum quam, sapien mauris metus risus suspendisse magnis. Augue viverra nulla faucibus egestas eu, a etiam id congue rutrum ante, arcu tincidunt donec quam felis at ornare, iaculis ligula sodales venenatis commodo volutpat neque, suspendisse elit praesent tellus felis mi amet. Inceptos amet tempor lectus lorem est non, ac donec ac libero neque mauris, tellus ante metus eget leo consequat. Scelerisque dolor curabitur pretium blandit ut feugiat, amet lacus pulvinar justo convallis ut, sed natoque ipsum urna posuere nibh eu. Sed at sed vulputate sit orci, facilisis a aliquam tellus quam aliquam, eu aliquam donec at molestie ante, pellentesque mauris lorem ultrices libero faucibus porta, imperdiet adipiscing sit hac diam ut nulla. Lacus enim elit pulvinar donec vehicula dapibus, accumsan purus officia cursus dolor sapien, eu amet dis mauris mi nulla ut. Non accusamus etiam pede non urna tempus, vestibulum aliquam tortor eget pharetra sodales, in vestibulum ut justo orci nulla, lobortis purus sem semper consectetuer magni purus. Dolor a leo vestibulum amet ut sit, arcu ut eaque urna fusce aliquet turpis, sed fermentum sed vestibulum nisl pede, tristique";
            fakeBridge.imageDivorced = "http://strana.ru/media/images/uploaded/gallery_promo20856836.jpg";
            fakeBridge.imageNotDivorced = "http://all-pages.com/img/photoreports2/photoreport_304_1336.jpg";
            // Every entry gets the same time range. Here it is only stored as text; nothing in
            // this method parses it.
            fakeBridge.divorceTime = "00:00 - 01:00";
            // Latitude is the same for all nine entries, so only the longitude step below
            // separates them.
            fakeBridge.lat = 54.1952626;
            // Longitude steps by 0.1 per index: i = 0 gives 45.1659851 and i = 8 gives about
            // 45.9659851. Double addition can leave tiny rounding digits in these values.
            fakeBridge.lng = 45.1659851 + i*0.1;
            fakeBridges.add(fakeBridge);
        }
        return fakeBridges;
    }
}
