/*
 * Runs a model translation as a BAN script. translate fetches the launcher's model, loads the
 * script bundled with this class, passes it the model, output and option values as user
 * properties, and executes it. Failures are reported through the two overridden display methods,
 * which stay silent when the caller asked for no error display. The model obtained by the latest
 * translate call is what getSourceModel returns. displayOriginalLine depends on the line
 * correspondence field, which translate clears on each call.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMTranslate;
import com.ralrolin.cecilia.core.plugin.Translator;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanInputStream;
import com.ralrolin.cecilia.lib.ban.BanLicenseException;
import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.mbsa.translator.model.LineCorrespondence;
import com.ralrolin.cecilia.lib.util.destination.DestinationRecord;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.xml.sax.Locator;

public class TranslateGeneric
extends BanTranslateHelper
implements Translator
{
    //############################################################
    // Variable d'instance.
    //############################################################

    protected PluginMTranslate _owner;
    /**
     * Built in the constructor from the caller's parameters; its options and format feed every
     * translate call.
     */
    protected TranslateParameters _params;
    /**
     * True after construction, then replaced by each translate call's displayError argument. Both
     * display overrides read it.
     */
    protected boolean _displayError;
    /**
     * Package-private. It is null after construction and cleared at the start of each translate,
     * and displayOriginalLine returns false while it is null.
     */
    LineCorrespondence _lineTrf;

    //############################################################
    //############################################################
    // Methodes publiques.
    //############################################################
    //############################################################
    
    //############################################################
    /** Constructeur. */
    //############################################################

    public TranslateGeneric(Plugable launcher, PluginMTranslate owner, TranslateParameters params)
    {
        // translate later asks the inherited _launcher for the model.
        super(launcher);
        _owner=owner;
        // Holds its own TranslateParameters built from the argument rather than keeping the
        // caller's reference.
        _params=new TranslateParameters(params);
        _displayError=true;
        _lineTrf=null;
    }

    //############################################################
    //############################################################
    // Methodes protegees.
    //############################################################
    //############################################################
    
    //############################################################
    /** Affichage des erreurs d'analyse, si autorise. */
    //############################################################
    @Override
    protected void showParseError(List<String> msgs, String title)
    {
        // With display disabled the parse messages are dropped entirely. translate still returns
        // false for the failure.
        if (!_displayError) return;
        super.showParseError(msgs, title);
    }

    //############################################################
    /** Affichage d'un message d'erreur, si autorise. */
    //############################################################
    @Override
    protected void showErrorMessage(String key, Throwable e, Object... objects)
    {
        // Same gate for single error messages, so a silent translate call reports failure only
        // through its return value.
        if (!_displayError) return;
        super.showErrorMessage(key, e, objects);
    }

    //############################################################
    //############################################################
    // Methodes Translator
    //############################################################
    //############################################################

    //============================================================
    /** Modele source de la traduction. */
    //============================================================
    
    @Override
    public IModel getSourceModel()
    {
        // Null before any translate call, and also after a call where the launcher had no model.
        return _model;
    }
    
    //============================================================
    /** Traduction du modele via le script BAN. */
    //============================================================
    
    @Override
    public boolean translate(File output, boolean displayError)
    {
        // Stays false unless the script runs to completion without throwing.
        boolean result=false;
        _displayError=displayError;
        // The correspondence is cleared before a new run, so nothing from an earlier translation
        // survives.
        _lineTrf=null;
        // When no model is found, the method returns false without showing any message, even if
        // displayError is true.
        _model=_launcher.getModel("altarica.file");
        if (_model!=null)
        {
            try
            {
                // A fresh BanEntry is created on each call. The inherited _ban field is also read
                // in the BanProcessException handler below.
                _ban=new BanEntry();
                // Propriétés utilisateur.
                for(Map.Entry<String, String> opt : _params.getOpts().entrySet())
                    _ban.setUserProperty(opt.getKey(), opt.getValue());
                // The fixed altr.* properties are set after the user options, so they come later
                // in the sequence of setUserProperty calls.
                _ban.setUserProperty("altr.input",_model.getFile().getAbsolutePath());
                _ban.setUserProperty("altr.main",_model.getName());
                // The model UID is passed as a decimal string, since user properties are strings.
                _ban.setUserProperty("altr.uid",Long.toString(_model.getUID()));
                _ban.setUserProperty("altr.output", output.getAbsolutePath());
                _ban.setUserProperty("altr.format", _params.getFormat());
                // Paramètre d'appel de la transformation.
                _ban.setUserProperty("altr.log.class", DestinationRecord.class.getName());
                _ban.setUserProperty("altr.log.format", "txt");
                _ban.setUserProperty("altr.log.opt.key", "Limit");
                _ban.setUserProperty("altr.log.opt.val", "100");
                String name="BanScriptTranslate.xml";
                // Because getClass() is used, the name is resolved against the runtime class's
                // package. A subclass in another package would look for the script there.
                // getResourceAsStream returns null when the resource is absent.
                BanInputStream inputStream=new BanInputStream( this.getClass().getResourceAsStream(name), name);
                _ban.execute(inputStream);
                // Reached only when execute returns normally.
                result=true;
            } catch (BanProcessException e)
            { // Affichage de la sortie de l'execution si disponible
                // After a script failure, looks for an object registered under this id to show its
                // recorded output instead of a bare error.
                Object obj=_ban.getIdObject("altr-log-ref");
                if (obj!=null)
                {
                    DestinationRecord dest = (DestinationRecord) obj;
                    // Only a record holding at least one entry is shown as a parse-error list
                    // titled with the exception message. An empty record sets obj back to null so
                    // the generic message below is used.
                    if (dest!=null && (dest.getNbrRecord()>0))
                        showParseError(dest.getRecords(), e.getMessage());
                    else
                        obj=null;
                }
                if (obj==null)
                {
                    Throwable exc=e;
                    // Prefers the wrapped exception when one is present, so the message shows the
                    // underlying cause.
                    if (e.getException()!=null)
                        exc=e.getException();
                    Locator loc=e.getLocator();
                    if (loc!=null)
                        showErrorMessage(ResTrans.TRANS_ERROR_BAN, exc,"[Debug info : "+loc.getLineNumber()+"]");
                    else
                        showErrorMessage(ResTrans.TRANS_ERROR_BAN, exc);
                }
            } catch (BanLicenseException e)
            {
                // License failures get their own message key.
                showErrorMessage(ResTrans.TRANS_ERROR_LICENSE, e);
            } catch (Throwable e)
            { // Autre exception == Java !!!
                // Any other Throwable, Errors included, is reported with the generic BAN message
                // and leaves result false.
                showErrorMessage(ResTrans.TRANS_ERROR_BAN, e);
            }
        }
        // False when no model was found or when any of the caught failures occurred.
        return result;
    }

    //============================================================
    /** Affichage de la ligne d'origine correspondant a une ligne traduite. */
    //============================================================
    @Override
    public boolean displayOriginalLine(int translateLine, String message, String title)
    {
        // Returns false whenever no correspondence is held; it is cleared at construction and at
        // the start of each translate.
        if (_lineTrf==null) return false; //impossible de recuperer la correspondance
        
        return true;
    }
}
