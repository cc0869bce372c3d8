package com.jaltatia.sce.runtime;

import java.util.Collection;
import java.util.Iterator;

public class Field extends InputCommon implements IGenerator 
{
	private boolean enabled;
	private boolean modal;
	
	private Collection events;
	private Collection properties;
	
	private int nBest;
	private Form form;
	private boolean recordUtterance;
	private boolean captureMark;
	// where the recognizer looks (SCERT.RECTARG_*_GEN), for message applications
	private String recognitionTarget;

	public Field(String name, boolean modal, boolean enabled, Collection grammarInfos, Collection promptNames, Collection events, Collection properties, int nBest, boolean bRecordUtterance, boolean bCaptureMark )
	{
		super(name, grammarInfos, promptNames);
		this.enabled = enabled;
		this.modal = modal;
		this.events = events;
		this.properties = properties;
		this.nBest = nBest;
		recordUtterance  = bRecordUtterance;
		captureMark = bCaptureMark;
	}
	
	public Field(String name, boolean modal, boolean enabled, Collection grammarInfos, Collection promptNames, Collection events, Collection properties, int nBest, boolean bRecordUtterance, boolean bCaptureMark, String recognitionTarget)
	{
		this(name, modal, enabled, grammarInfos, promptNames, events, properties, nBest, bRecordUtterance, bCaptureMark);
		this.recognitionTarget = recognitionTarget;
	}

	public Field(String name, boolean modal, boolean enabled, Collection grammarInfos, Collection promptNames, Collection events, Collection properties, int nBest)
	{
		this(name, modal, enabled, grammarInfos, promptNames, events, properties, nBest, false, false );
	}
	
	public void generate(IOutputGenerator generator)
	{
		// A disabled field produces no output and keeps its events and properties.
		if(!enabled) return;
		
		// Load prompts, load grammars and invoke callbacks.
		loadPrompts(generator.getMySession());

		loadGrammarsA(generator.getMySession());
		
		// since the form is not known when the Field object is created we need give the form
		// the opportunity to manipulate grammars for this phase.
		form.updateFieldGrammars(this, grammars, generator.getMySession());

		loadGrammarsB(generator.getMySession());

		updateGrammarSlots(grammars);

		generator.fieldBegin(this,prompts);

		// if there are properties, for example, dtmf-compare, dtmf-compare-length, etc.
		// generate them first so that grammars have the desired/override dtmf property values
		if(properties != null)
		{
			Iterator iter = properties.iterator();
			while(iter.hasNext())
			{
				Property property = (Property)iter.next();
				property.generate(generator);
			}
		}
		
		// Prompts and grammars order not important
		genPrompts(generator);
		genGrammars(generator);

		// events should be generated in the same order as they are defined within the field.
		if(events != null)
		{
			Iterator iter = events.iterator();
			while(iter.hasNext())
			{
				Event genIt = (Event)iter.next();
				if(genIt instanceof OnDisconnect)
				{
					OnDisconnect event = ((OnDisconnect)genIt);
					// get completed form's submit object
					event.setSubmitObject((Submit)generator.getMySession().getProperty("dd.form.completedsubmit"));	
				}
				genIt.generate(generator);
			}
		}
		
		generator.fieldEnd(this);
		
		cleanup();
		
		// clear out any collections created for the field
	      if(events != null)
	      {
	         // Events and properties are cleared after one generate, so a second generate emits
	         // neither unless they are set again.
	         events.clear();
	         events = null;
	      }
	      if(properties != null)
	      {
	         properties.clear();
	         properties = null;
	      }
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	public boolean isModal()
	{
		return modal;
	}
	
	public void setModal(boolean modal)
	{
		this.modal = modal;
	}
	
	public int getNBest()
	{
		return nBest;
	}
	
	public void setNBest(int best)
	{
		nBest = best;
	}

	public Collection getEvents()
	{
		return events;
	}
	
	public void setEvents(Collection events)
	{
		this.events = events;
	}
	
	public Collection getProperties()
	{
		return properties;
	}
	
	public void setProperties(Collection properties)
	{
		this.properties = properties;
	}
	
	public Form getForm()
	{
		return form;
	}
	
	public void setForm(Form form)
	{
		this.form = form;
	}

	public boolean isRecordUtterance()
	{
		return recordUtterance;
	}
	
	public void setRecordUtterance( boolean bRecord )
	{
		recordUtterance = bRecord;
	}
	
	public String getRecognitionTarget()
	{
		return recognitionTarget;
	}

	public boolean isCaptureMark()
	{
		return captureMark;
	}

	public void setCaptureMark( boolean captureMark )
	{
		this.captureMark = captureMark;
	}

}
