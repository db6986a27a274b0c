/*
 * Process-wide holder of the application settings; the only setting here is the marker-icon
 * controller. It is serialized as one node wrapping the controller's node, and loading accepts
 * exactly one child. The single instance is created when the class is initialized, and initAllData
 * replaces the controller with an empty one.
 */
package co.jp.brisarix.rsavi1i.data.AppSettings;

import co.jp.brisarix.library.xml.UseXmlNode;
import co.jp.brisarix.library.xml.UseXmlSaveLoadInterface;
import co.jp.brisarix.rsavi1i.xml.ReadAppSettingsCore;

public class Ms2aAppSettingsManager implements UseXmlSaveLoadInterface
{
    /**
     * アプリ設定コーディングキー
     */
    public static final String CODING_KEY_APP_SETTINGS = "appSet";

    /*
     * クラス変数
     */
    // 共有変数
    static private Ms2aAppSettingsManager s_singleton = new Ms2aAppSettingsManager();

    /*
     * 基本設定
     */
    // Markerアイコン設定
    public MarkerIconController markerIconCtl;

    /**
     * コンストラクタ
     */
    private Ms2aAppSettingsManager()
    {
        // 初期値設定
        initAllData();
    }

    /**
     * 共有インスタンスの取得
     */
    static public Ms2aAppSettingsManager sharedInstance()
    {
        // Always returns the same instance, created eagerly with the class.
        return s_singleton;
    }

    /**
     * 初期データ設定
     */
    public void initAllData()
    {
        // Markerアイコン設定
        markerIconCtl = new MarkerIconController();
    }

    /**
     * xmlへの保存
     * @param   parentNode      xmlへ保存ノード（親）
     * @return  保存成功有無
     */
    @Override
    public boolean saveToXml(UseXmlNode parentNode)
    {
        boolean retResult = false;
        // A null parent saves nothing and returns false.
        if(parentNode == null)return retResult;

        retResult = true;
        UseXmlNode myNode = new UseXmlNode();

        myNode.name = CODING_KEY_APP_SETTINGS;

        // Markerアイコン設定
        markerIconCtl.saveToXml(myNode);
        // The controller's save result is ignored, so this returns true whenever the parent is
        // non-null.
        parentNode.prepareChilds().add(myNode);
        return retResult;
    }

    /**
     * xmlからの読み込み
     * @param   currentNode     xmlから読み込みノード（子）
     * @return  読み込み成功有無
     */
    @Override
    public boolean loadFromXml(UseXmlNode currentNode)
    {
        boolean retResult = false;
        if(currentNode == null)return retResult;
        if(currentNode.name == null)return retResult;
        if(!(currentNode.name.equals(CODING_KEY_APP_SETTINGS)))return retResult;

        // 読み込み対象ノードあり
        ReadAppSettingsCore.getCurrentSettingVersion();

        // Markerアイコン設定
        int childNum = currentNode.getChildNum();
        // Exactly one child is accepted; zero or several children leave the result false and the
        // controller unchanged.
        if(childNum > 0 && childNum <= 1)
        {
            UseXmlNode childNode = currentNode.getChildAt(0);
            // Returns true only when the child is the controller's node and it loads; the
            // controller clears its own dictionary before rebuilding.
            if(markerIconCtl.loadFromXml(childNode))retResult = true;
        }

        return retResult;
    }


}
