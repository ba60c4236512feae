package ru.cynetro.bridge.io.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;

import ru.cynetro.bridge.utils.PreferencesHelper;

/**
 * A bridge with its divorce intervals. Its status is worked out from those intervals against the
 * current clock.
 */
public class Bridge {

    public static final int BRIDGE_OPEN = 0;
    public static final int BRIDGE_SOON_CLOSE = 1;
    public static final int BRIDGE_DIVORCED = 2;

    public Boolean isInFavorites = false;
    public int timeBeforeNotification = 3;
    public double lng;
    public double lat;
    public int id;
    public String description;
    public String description_eng;
    public String name;
    public String name_eng;
    public String resource_uri;
    public String photo_open;
    public String photo_close;
    @SerializedName("public") public Boolean isPublic;

    public ArrayList<Divorce> divorces;

    /**
     * Returns Russian text only when the default locale's display language reads exactly
     * "русский". Every other locale gets the English field.
     */
    public String getName() {
        if (Locale.getDefault().getDisplayLanguage().equals("русский")) {
            return name;
        } else {
            return name_eng;
        }
    }

    public String getDescription() {
        if (Locale.getDefault().getDisplayLanguage().equals("русский")) {
            return description;
        } else {
            return description_eng;
        }
    }

    /**
     * Takes its status from the first divorce in list order that is under way or starts within 30
     * minutes. An empty list gives BRIDGE_OPEN.
     */
    public int getStatus() {
        int result = BRIDGE_OPEN;
        for (int i = 0; i < divorces.size(); i++) {
            //Создаем календарь с нужной нам временной зоной
            Calendar temp = Calendar.getInstance();
            temp.setTimeZone(TimeZone.getDefault());

            //из полученного календаря записываем время
            //с фиктивной датой окончания разводки в другой
            //календарь с временной зоной телефона
            Calendar end = Calendar.getInstance();
            end.setTimeZone(TimeZone.getDefault());
            // Only hour, minute and second are copied, so each interval is projected onto today's
            // date.
            temp.setTime(divorces.get(i).end);
            end.set(Calendar.HOUR_OF_DAY, temp.get(Calendar.HOUR_OF_DAY));
            end.set(Calendar.MINUTE, temp.get(Calendar.MINUTE));
            end.set(Calendar.SECOND, temp.get(Calendar.SECOND));

            //из полученного календаря записываем время
            //с фиктивной датой начала разводки в другой
            //календарь с временной зоной телефона
            Calendar start = Calendar.getInstance();
            start.setTimeZone(TimeZone.getDefault());
            temp.setTime(divorces.get(i).start);
            start.set(Calendar.HOUR_OF_DAY, temp.get(Calendar.HOUR_OF_DAY));
            start.set(Calendar.MINUTE, temp.get(Calendar.MINUTE));
            start.set(Calendar.SECOND, temp.get(Calendar.SECOND));

            // Теперь можно работать со временем
            DateTime dateNow = new DateTime();
            DateTime dateStart = new DateTime(start);
            DateTime dateEnd = new DateTime(end);

            //Сравниваем даты, если cтарт раньше окончания и сейчас
            //позже окончания, увеличиваем дату начала и дату конца на 1 день
            if (dateStart.isBefore(dateEnd) && dateNow.isAfter(dateEnd)) {
                dateStart = dateStart.plusDays(1);
                dateEnd = dateEnd.plusDays(1);
            }

            //старт поздно окончания и при этом сейчас позже старта - в этом случае
            //увеличиваем только дату окончания, поскольку датой начала уже является
            //фиктивный день сегодняшний
            if (dateStart.isAfter(dateEnd) && dateNow.isAfter(dateStart)) {
                dateEnd = dateEnd.plusDays(1);
            } else if (dateStart.isAfter(dateEnd) && dateNow.isBefore(dateStart) && dateNow.isBefore(dateEnd)) {
                dateStart = dateStart.minusDays(1);
            }

            if (dateNow.isAfter(dateStart) && dateNow.isBefore(dateEnd)) {
                result = BRIDGE_DIVORCED;
                break;
            } else if (dateNow.plusMinutes(30).isAfter(dateStart)) {
                result = BRIDGE_SOON_CLOSE;
                break;
            } else {
                result = BRIDGE_OPEN;
            }
        }
        return result;
    }

    /**
     * Each interval is followed by three spaces, the last one too. No divorces gives an empty
     * string.
     */
    public String getDivorceTimes() {
        String result = "";
        SimpleDateFormat sdf = PreferencesHelper.BASE_DATE_FORMAT;
        for (int i = 0; i < divorces.size(); i++) {
            result += sdf.format(divorces.get(i).start) + " — " + sdf.format(divorces.get(i).end) + "   ";
        }
        return result;
    }

    /**
     * Returns the latest divorce in list order whose start is before now. If none has started yet,
     * returns the last in the list. Expects at least one divorce.
     */
    public Divorce getLastDivorce() {
        Divorce result = new Divorce();

        SimpleDateFormat sdf = PreferencesHelper.BASE_DATE_FORMAT;
        Date currentTime = new Date(System.currentTimeMillis());
        // Formatting and parsing back keeps only the fields BASE_DATE_FORMAT prints. On a parse
        // failure, the full current moment is used instead.
        String stringCurrentTime = sdf.format(currentTime);
        //Генерим нужную нам дату, относительно которой и считаем всё остальное
        try {
            currentTime = sdf.parse(stringCurrentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < divorces.size(); i++) {
            //Ищем сначала все прошлые разводки
            if (currentTime.after(divorces.get(i).start)) {
                result = divorces.get(i);
            }
        }
        //Если прошлых разводок не оказалось, значит, первая разводка будет еще в сегодняшний день, а значит отбираем последнюю из списка
        if (result.start == null) {
            result = divorces.get(divorces.size() - 1);
        }
        return result;
    }
}
