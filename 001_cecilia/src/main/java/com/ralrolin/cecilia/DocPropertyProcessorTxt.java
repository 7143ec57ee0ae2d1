package com.ralrolin.cecilia;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Filer;
import javax.annotation.processing.Messager;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.util.Elements;
import javax.tools.Diagnostic;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

///
/// Processeur de traitement des annotations pour
/// generer le fichier "Launch.ini".
/// Ce fichier inclut toutes les proprietes qui ont une annotation qui les
/// declare dans la doc avec un @DocProperty .
///
@SupportedAnnotationTypes("*")
@SupportedSourceVersion(SourceVersion.RELEASE_6)
public class DocPropertyProcessorTxt extends AbstractProcessor {

	/////////////////////////////////////////////////////////////////////
	/// @return true if the annotations are claimed by this processor.
	@Override
	public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
		
		/// Recuperations des objets utiles
		Filer filer = processingEnv.getFiler();;
		Messager messager = processingEnv.getMessager();
		Elements elements = processingEnv.getElementUtils();
		
		/// Traitement?
		int nbDocProperty = 0;
		// Nothing is collected in the final round, so the count printed below is then 0.
		if ( ! roundEnv.processingOver()) {
			// Fetching the annotation by class name makes the processor see only @DocProperty
			// fields even though it declares "*".
			TypeElement annotation = elements.getTypeElement(DocProperty.class.getName());
			Set<? extends Element> docPropList = roundEnv.getElementsAnnotatedWith(annotation);
			if (!docPropList.isEmpty()) {
				// Both files are created here, so a second non-final round that also finds
				// annotations would ask the Filer to create the same resources again, and that
				// fails.
				nbDocProperty = GenerateTxtFile(messager, filer, docPropList);
				
			} else {
				messager.printMessage(Diagnostic.Kind.NOTE, "DocProperty: Rien a faire");
			}
		}
		messager.printMessage(Diagnostic.Kind.NOTE, "DocProperty: Nombre d'annotation: " + nbDocProperty);

		// we're done processing this round
		return false;
	}

	//==================================================================================================

	/**
	 * Generation des fichiers "Launch.ini" et "Launch.DA.ini".
	 * @return le nombre de proprietes traitees
	 */
	int GenerateTxtFile(Messager messager, Filer filer, Set<? extends Element> docPropList) {
		
		// Counts every property written to Launch.DA.ini, internal ones included.
		int nbProperties = 0;
		try {
			messager.printMessage(Diagnostic.Kind.NOTE, "DocProperty: Generation du fichier 'Launch.ini'");
			FileObject file = filer.createResource(StandardLocation.SOURCE_OUTPUT, "", "Launch.ini");
			OutputStream stream = file.openOutputStream();
			PrintWriter writer = new PrintWriter(stream);
			writer.println("# Liste des proprietes du projet Cecilia :");
			writer.println();
			// et un autre pour toute la liste, meme les proprietes internes
			FileObject fileDA = filer.createResource(StandardLocation.SOURCE_OUTPUT, "", "Launch.DA.ini");
			OutputStream streamDA = fileDA.openOutputStream();
			PrintWriter writerDA = new PrintWriter(streamDA);
			writerDA.println("# Liste de toutes les proprietes du projet Cecilia :");
			writerDA.println();
			
			// Tri de toutes les proprietes
			Map<String, Element> docTreeList = new TreeMap<String, Element>();
			// The key is the field's constant value, not its name, so only compile-time constant
			// fields are listed; two fields with the same value keep only the last one.
			for (Element dp : docPropList) {
				if (dp instanceof  VariableElement) {
					Object o = ((VariableElement) dp).getConstantValue();
					if (o != null) {
						// TreeMap orders the output alphabetically by property key.
						docTreeList.put(o.toString(), dp);
					} else {
						messager.printMessage(Diagnostic.Kind.WARNING, "DocProperty: No valuate for '"+dp.getSimpleName()+"'");
					}
				} else {
					messager.printMessage(Diagnostic.Kind.WARNING, "DocProperty: No VariableElement for '"+dp.getSimpleName()+"'");
				}
			}
			
			// Affichage dans le fichier
			for (Map.Entry<String, Element> dp : docTreeList.entrySet()) {
				DocProperty dpAnnot = dp.getValue().getAnnotation(DocProperty.class);
				printDocProperty(writerDA, dp.getKey(), dpAnnot);
				// Internal properties go only into Launch.DA.ini.
				if ( ! dpAnnot.intern()) {
					printDocProperty(writer, dp.getKey(), dpAnnot);
				}
				nbProperties++;
			}
			// Writers are closed only on success; after an IOException the files may be left
			// unflushed.
			writer.close();
			writerDA.close();
			} catch(IOException ioe) {
				messager.printMessage(Diagnostic.Kind.ERROR, ioe.getMessage());
			}
		return nbProperties;
	}
	
	/** Impression d'une propriete dans le fichier. */
	void printDocProperty(PrintWriter stream, String propertyName, DocProperty p) {
		/// La documentation, genre commentaire...
		StringTokenizer stok = new StringTokenizer(p.comment(),"\r\n");
		// Each comment line becomes its own "# " line; empty lines are dropped by the tokenizer.
		while (stok.hasMoreTokens()) {
			stream.println("# "+stok.nextToken());
		}
		
		/// Imprimer les informations: intern, static, version, ref
		StringBuilder info = new StringBuilder();
		if (p.intern()) {
			if (info.length()>0) {info.append(", ");}
			info.append("Intern");
		}
		// Non-dynamic properties are tagged "Static".
		if ( ! p.dynamic()) {
			if (info.length()>0) {info.append(", ");}
			info.append("Static");
		}
		if (! DocProperty.DEFAULT_VERSION.equals(p.version())) {
			if (info.length()>0) {info.append(", ");}
			info.append("Version:").append(p.version());
		}
		if (! DocProperty.DEFAULT_REF.equals(p.ref())) {
			if (info.length()>0) {info.append(", ");}
			info.append("Ref:").append(p.ref());
		}
		if (info.length()>0) {
			stream.println("#     Informations= " + info.toString());
		}
		
		/// NOM(S) anterieur(s), affiche directement apres les informations
		if (p.oldNames().length>0) {
			StringBuilder sborigin = new StringBuilder();
			sborigin.append("#     OldNames= ");
			for (int i=0; i<p.oldNames().length; i++) {
				if (i>0) {sborigin.append(", ");}
				sborigin.append(p.oldNames()[i]);
			}
			stream.println(sborigin.toString());
		}
		
		/// Valeur par defaut:
		String  adef = p.def();
		// Case-insensitive, so "<NULL>" is also treated as no default.
		if ( ! adef.equalsIgnoreCase(DocProperty.DEFAULT_VALUE)) {
			stream.println("# DefaultValue="+adef);
		}
		
		/// La cle et sa valeur
		String  avalue = p.ini();
		// ini() wins over def(); with neither, the key is written commented out, for example
		// "#cecilia.db.url=".
		if (avalue.length()>0) {
			stream.println(propertyName+"="+avalue);
		} else if ( ! adef.equalsIgnoreCase(DocProperty.DEFAULT_VALUE)) {
			stream.println(propertyName+"="+adef);
		} else {
			stream.println("#"+propertyName+"=");
		}
		
		/// Derniere chose importante: une ligne vide apres....
		stream.println();
	}
}
