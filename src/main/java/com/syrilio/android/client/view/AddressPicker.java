/*
 * A three-column province, city and county picker backed by the asset file area.json. The
 * constructors parse the file into a province list and two maps keyed by parent code.
 * onFinishInflate then fills each ScrollerNumberPicker through loadProvinces, loadCities and
 * loadCounties, which rebuild index-aligned code and name lists so that a picker index maps
 * directly to a code. When a column stops scrolling on a new index, the columns below it are
 * reloaded and reset to index 0, and currentCode is updated. Each completed selection posts a
 * message whose handler notifies the OnSelectingListener. getAddressName works in the other
 * direction, turning a 16-character code into a display name.
 */
package com.syrilio.android.client.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.City;
import com.syrilio.android.client.utils.AssetUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressPicker extends LinearLayout {
    private Context context;
    // 每个选择器滑动结束后保存当前索引，防止重复刷新下级数据
    private int lastProvinceIndex = -1;
    private int lastCityIndex = -1;
    private int lastCountyIndex = -1;

    /**
     * Each code list is index-aligned with the name list of the same level. Both are cleared and
     * refilled by the load methods, so a picker index is valid only against the list loaded most
     * recently.
     */
    private ArrayList<String> provinceCodes = new ArrayList<>();
    private ArrayList<String> cityCodes = new ArrayList<>();
    private ArrayList<String> countyCodes = new ArrayList<>();

    private ArrayList<String> provinceNames = new ArrayList<>();
    private ArrayList<String> cityNames = new ArrayList<>();
    private ArrayList<String> countyNames = new ArrayList<>();

    /**
     * The county-level code of the current selection. For a "全部" entry it is the parent code with
     * "0000" appended.
     */
    private String currentCode;

    private ScrollerNumberPicker provincePicker;
    private ScrollerNumberPicker cityPicker;
    private ScrollerNumberPicker countyPicker;

    /**
     * Read only when cities or counties are loaded, so changing it does not alter lists already
     * shown.
     */
    private boolean includeAll;
    private List<City> provinces = new ArrayList<>();
    /**
     * Keys are province codes and values are the cities under them. countiesByCity is keyed by
     * city code in the same way.
     */
    private HashMap<String, List<City>> citiesByProvince = new HashMap<>();
    private HashMap<String, List<City>> countiesByCity = new HashMap<>();

    private OnSelectingListener selectingListener;

    public AddressPicker(Context context) {
        super(context);
        this.context = context;
        getAddressInfo();
    }

    public AddressPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getAddressInfo();
    }

    /**
     * Parses the whole JSON text once per level: area0 gives the provinces, area1 the cities per
     * province and area2 the counties per city. It expects all three objects to be present in the
     * asset.
     */
    private void getAddressInfo() {
        AddressParser addressParser = new AddressParser();
        String areaJson = AssetUtils.readAssetText(context, "area.json");
        provinces = addressParser.parseList(areaJson, "area0");
        citiesByProvince = addressParser.parseMap(areaJson, "area1");
        countiesByCity = addressParser.parseMap(areaJson, "area2");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the findViewById calls, because the three pickers come from this
        // inflated layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_address_picker, this);

        provincePicker = (ScrollerNumberPicker) findViewById(R.id.layout_city_picker_province);
        cityPicker = (ScrollerNumberPicker) findViewById(R.id.layout_city_picker_city);
        countyPicker = (ScrollerNumberPicker) findViewById(R.id.layout_city_picker_couny);

        // The first load chains through index 0: the first province's cities, then the first
        // city's counties, and it needs at least one province. includeAll holds whatever value it
        // has at inflation time, so a later setIncludeAll affects only reloads.
        provincePicker.setData(loadProvinces(provinces));
        provincePicker.setDefault(0);
        cityPicker.setData(loadCities(citiesByProvince, provinceCodes.get(0)));
        cityPicker.setDefault(0);
        countyPicker.setData(loadCounties(countiesByCity, cityCodes.get(0)));
        countyPicker.setDefault(0);
        currentCode = countyCodes.get(0);

        provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                System.out.println("id-->" + id + "text----->" + text);
                if (text != null && !text.equals("")) {
                    // Only a new index reloads the lower columns. Ending again on the same
                    // province still notifies the listener below.
                    if (lastProvinceIndex != id) {
                        System.out.println("endSelect");
                        String selectCity = cityPicker.getSelectedText();
                        // If either lower column shows no text, the handler returns before
                        // recording the index or notifying, so the next end on this province is
                        // treated as new again.
                        if (selectCity == null || selectCity.equals("")) {
                            return;
                        }

                        String selectCounty = countyPicker.getSelectedText();
                        if (selectCounty == null || selectCounty.equals("")) {
                            return;
                        }
                        cityPicker.setData(loadCities(citiesByProvince, provinceCodes.get(id)));
                        cityPicker.setDefault(0);
                        // Set to 0 to match the reloaded columns, so ending either lower column on
                        // its first entry is not treated as a change.
                        lastCityIndex = 0;
                        lastCountyIndex = 0;
                        countyPicker.setData(loadCounties(countiesByCity, cityCodes.get(0)));
                        countyPicker.setDefault(0);

                        if (countyCodes.size() >= 1) {
                            currentCode = countyCodes.get(0);
                        } else {
                            currentCode = "0001000100010001";
                        }

                        int count = provincePicker.getListSize();
                        if (id > count) {
                            provincePicker.setDefault(count - 1);
                        }
                    }
                    // Recorded only after the early returns. A what = 1 message is then posted, so
                    // the listener runs from the handler rather than inside the scroll callback.
                    lastProvinceIndex = id;
                    Message message = new Message();
                    message.what = 1;
                    messageHandler.sendMessage(message);
                }
            }

        });
        cityPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                if (text != null && !text.equals("")) {
                    if (lastCityIndex != id) {
                        String selectProvince = provincePicker.getSelectedText();
                        if (selectProvince == null || selectProvince.equals("")) {
                            return;
                        }

                        String selectCounty = countyPicker.getSelectedText();
                        if (selectCounty == null || selectCounty.equals("")) {
                            return;
                        }
                        // With includeAll on, index 0 is the "全部" city, whose code is the province
                        // code plus "0000". loadCounties finds "0000" in that code and puts a
                        // single "全部" county first.
                        countyPicker.setData(loadCounties(countiesByCity, cityCodes.get(id)));
                        lastCountyIndex = 0;
                        countyPicker.setDefault(0);
                        currentCode = countyCodes.get(0);

                        int count = cityPicker.getListSize();
                        if (id > count) {
                            cityPicker.setDefault(count - 1);
                        }
                    }
                    lastCityIndex = id;
                    Message message = new Message();
                    message.what = 1;
                    messageHandler.sendMessage(message);
                }
            }
        });

        countyPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                if (text != null && !text.equals("")) {
                    if (lastCountyIndex != id) {
                        String selectProvince = provincePicker.getSelectedText();
                        if (selectProvince == null || selectProvince.equals("")) {
                            return;
                        }

                        String selectCity = cityPicker.getSelectedText();
                        if (selectCity == null || selectCity.equals("")) {
                            return;
                        }

                        // id indexes countyCodes as last loaded by a higher column. This column
                        // changes only currentCode and reloads nothing.
                        currentCode = countyCodes.get(id);
                        int count = countyPicker.getListSize();
                        if (id > count) {
                            countyPicker.setDefault(count - 1);
                        }
                    }
                    lastCountyIndex = id;
                    Message message = new Message();
                    message.what = 1;
                    messageHandler.sendMessage(message);
                }
            }

        });
    }

    /**
     * Changes only the visibility. currentCode keeps its county-level code, while getCurrentString
     * and getCounty leave the county out when the column is GONE.
     */
    public void setCountryGone(boolean countryGone) {
        if (countryGone) {
            countyPicker.setVisibility(GONE);
        } else {
            countyPicker.setVisibility(VISIBLE);
        }
    }

    /**
     * The county column is hidden only when both flags are true. Passing false does not show it
     * again, and no list is reloaded here.
     */
    public void setIncludeAll(boolean includeAll, boolean hideCounty) {
        this.includeAll = includeAll;

        if (includeAll && hideCounty) {
            countyPicker.setVisibility(GONE);
        }
    }

    public String getCurrentCode() {
        return currentCode;
    }

    public String getCurrentString() {
        if (provincePicker == null || cityPicker == null || countyPicker == null) {
            return "";
        }
        String str;
        // The selected texts are joined with no separator and every "全部" is then removed, so a
        // "全部" city leaves just the province name.
        if (countyPicker.getVisibility() != GONE) {
            str = provincePicker.getSelectedText() + cityPicker.getSelectedText() + countyPicker.getSelectedText();
        } else {
            str = provincePicker.getSelectedText() + cityPicker.getSelectedText();
        }
        return str.replaceAll("全部", "");
    }

    public String getProvince() {
        return provincePicker.getSelectedText();
    }

    public String getCity() {
        return cityPicker.getSelectedText();
    }

    public String getCounty() {
        return countyPicker.getVisibility() != GONE ? countyPicker.getSelectedText() : "";
    }

    /**
     * normalizeRegionName under the name the personal info screen calls it by.
     */
    public String formatAddress(String name) {
        return normalizeRegionName(name);
    }

    /**
     * Rebuilds provinceCodes and provinceNames in the order of the parsed list and returns the
     * names list itself, not a copy.
     */
    public ArrayList<String> loadProvinces(List<City> provinces) {

        provinceCodes.clear();
        provinceNames.clear();
        for (int i = 0; i < provinces.size(); i++) {
            provinceCodes.add(provinces.get(i).getId());
            provinceNames.add(provinces.get(i).getCityName());
        }
        return provinceNames;
    }

    public ArrayList<String> loadCities(HashMap<String, List<City>> citiesByProvince, String provinceCode) {

        cityCodes.clear();
        cityNames.clear();
        System.out.println("provinceCode" + provinceCode);
        // provinceCode is expected to be a key of the map. With includeAll on, the "全部" entry is
        // added before the loop so that it sits at picker index 0.
        List<City> cities = citiesByProvince.get(provinceCode);
        System.out.println("city--->" + cities.toString());
        if (includeAll) {
            cityNames.add("全部");
            cityCodes.add(provinceCode + "0000");
        }

        for (int i = 0; i < cities.size(); i++) {
            cityCodes.add(cities.get(i).getId());
            cityNames.add(cities.get(i).getCityName());
        }
        return cityNames;
    }

    public ArrayList<String> loadCounties(HashMap<String, List<City>> counties, String cityCode) {

        countyCodes.clear();
        countyNames.clear();

        System.out.println("cityCode" + cityCode);
        List<City> county = counties.get(cityCode);
        // "全部" goes first when the city has no counties or its code contains "0000". The
        // includeAll check below adds it only if this test did not, so at most one such entry
        // exists. Because real counties are appended afterwards, countyCodes always holds at least
        // one code.
        if (county == null || county.size() == 0 || cityCode.contains("0000")) {
            countyNames.add("全部");
            countyCodes.add(cityCode + "0000");
        }
        
        if(county != null){
        	 System.out.println("county--->" + county.toString());        	
        }

        if (includeAll && countyNames.isEmpty()) {
            countyNames.add("全部");
            countyCodes.add(cityCode + "0000");
        }
        
        if(county != null&&county.size()>0){
        	
	        for (int i = 0; i < county.size(); i++) {
	            countyNames.add(county.get(i).getCityName());
	            countyCodes.add(county.get(i).getId());
	        }
        }
        return countyNames;
    }

    public void setOnSelectingListener(OnSelectingListener listener) {
        selectingListener = listener;
    }

    /**
     * 标准化区域名称
     */
    public String normalizeRegionName(String name) {
        // name must have at least two characters. Only names starting with 北京, 上海, 天津 or 重庆 are
        // changed, and the first matching test wins. 市辖区 is tested before 市 because it begins with
        // 市.
        String provice = name.substring(0, 2);
        if (provice.equals("北京") || provice.equals("上海") || provice.equals("天津")
                || provice.equals("重庆")) {
            if (name.length() > 3 && name.substring(2, 3).equals("县")) {
                name = name.replace("县", "");
            } else if (name.length() > 5
                    && name.substring(2, 5).equals("市辖区")) {
                name = name.replace("市辖区", "");
            } else if (name.length() > 3 && name.substring(2, 3).equals("市")) {
                // Example: "北京市东城区" has "市" at index 2, and "市东城" is not "市辖区", so every "市" is
                // removed, giving "北京东城区". replace drops all occurrences, not only the one at
                // index 2.
                name = name.replace("市", "");
            } else if (name.length() > 4) {
                // Otherwise the two characters after the prefix are cut, so a six-character name
                // keeps its first two and last two characters.
                name = name.substring(0, 2) + name.substring(4);
            }
        }
        return name;
    }

    /**
     * 根据地址编码获取完整地址名称
     */
    public String getAddressName(String cityValue) {
        String name = "";
        // The code is read as nested prefixes: the first 8 characters are the province code, the
        // first 12 the city code and all 16 the county code. Any other length gives "". The
        // province and city prefixes must be keys in their maps.
        if (cityValue.length() == 16) {
            String provinceName = "";
            String cityName = "";
            String countyName = "";
            for (City entity : provinces) {
                if (entity.getId().equals(cityValue.substring(0, 8))) {
                    provinceName = entity.getCityName();
                }
            }
            for (City entity : citiesByProvince
                    .get(cityValue.substring(0, 8))) {
                if (entity.getId().equals(cityValue.substring(0, 12))) {
                    cityName = entity.getCityName();
                }
            }
            for (City entity : countiesByCity.get(cityValue
                    .substring(0, 12))) {
                if (entity.getId().equals(cityValue)) {
                    countyName = entity.getCityName();
                }
            }
            // A level with no matching id contributes "". The joined text is then normalized the
            // same way as a picker name.
            name = normalizeRegionName(provinceName + cityName + countyName);
        }
        return name;
    }

    /**
     * Created with no Looper argument, so it delivers on the Looper of the thread that constructs
     * the view.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what = 1 is handled, and it always passes true. Other messages are ignored.
            switch (msg.what) {
                case 1:
                    if (selectingListener != null) {
                        selectingListener.onSelecting(true);
                    }
                    break;
            }
        }
    };

    public interface OnSelectingListener {
        void onSelecting(boolean isRealSelect);
    }

    public static class AddressParser {

        /**
         * Each entry of the named object becomes a City with the key as id and the string value as
         * name, in the order Gson returns the entries.
         */
        public List<City> parseList(String json, String name) {
            List<City> list = new ArrayList<>();
            JsonObject subobj = new JsonParser().parse(json).getAsJsonObject().getAsJsonObject(name);
            for (Map.Entry<String, JsonElement> element : subobj.entrySet()) {
                City entity = new City();
                entity.setCityName(element.getValue().getAsString());
                entity.setId(element.getKey());
                list.add(entity);
            }
            return list;
        }

        public HashMap<String, List<City>> parseMap(String json, String name) {
            HashMap<String, List<City>> map = new HashMap<>();
            JsonObject subobj = new JsonParser().parse(json).getAsJsonObject().getAsJsonObject(name);
            for (Map.Entry<String, JsonElement> element : subobj.entrySet()) {
                List<City> list = new ArrayList<>();
                JsonArray array = element.getValue().getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    City entity = new City();
                    // Each element is a two-item array read as name then code, the reverse of
                    // parseList, where the key is the code and the value the name.
                    entity.setCityName(array.get(i).getAsJsonArray().get(0).getAsString());
                    entity.setId(array.get(i).getAsJsonArray().get(1).getAsString());
                    list.add(entity);
                }
                map.put(element.getKey(), list);
            }
            return map;
        }
    }
}
