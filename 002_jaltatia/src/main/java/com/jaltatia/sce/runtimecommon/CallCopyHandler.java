/*
 * Base class for copying parameter values between call frames: subclasses implement copyParams and
 * can reuse the helpers here. getField resolves a variable and a name to a single field, either
 * the simple value or a named field of a complex variable. copyRefToRef handles collections by
 * rebuilding the destination collection with as many elements as the source, then walking both in
 * step.
 */
package com.jaltatia.sce.runtimecommon;

/**
 * An abstract class implemented on a per local-call basis which is used to copy
 * information between two frames.
 * <p>
 * The class defines the way in which parameter passing is accomplished.
 */
public abstract class CallCopyHandler {

	/**
	 * For a complex variable, destName must carry a field name, and the lookup goes through the
	 * complex variable's getField.
	 */
	public IVariableField getField(final IVariable dest, final VariableName destName) {
		if (dest.isSimpleVariable()) {
			return dest.getSimpleVariable();
		} 
		IComplexVariable complex = dest.getComplexVariable();
		return complex.getField(destName.getFieldName());
	}
	
	public void copyConstantToVariable(final String constant, final IVariable destVar, final VariableName destName) {
		IVariableField field = getField(destVar, destName);
		field.setValue(constant);
	}

	public void copyRefToRef(final IVariable sourceVar, final VariableName sourceName, final IVariable destVar,
			final VariableName destName) {
		ICollection sourceCollection = null;
		ICollection destCollection = null;
		if (sourceVar.isCollection()) {
			sourceCollection = sourceVar.getCollection();
			// The source position is marked so it can be restored after the walk. Any existing
			// destination collection is discarded and a new one is appended to the same size; for
			// example, three source elements give three empty destination elements.
			sourceCollection.mark();
			if (destVar.isCollection()) {
				destVar.removeCollection();
			}
			destCollection = destVar.addCollection();
			for (int i = 0; i < sourceCollection.size(); i++) {
				destCollection.append();
			}
		}
		if (sourceVar.isComplexVariable() && destVar.isComplexVariable() && (sourceName.getFieldName() == null)
				&& (destName.getFieldName() == null)) {
			// copy everything between complex vairables
			IComplexVariable sourceComplexVar = sourceVar.getComplexVariable();
			IComplexVariable destComplexVar = destVar.getComplexVariable();
			IVariableField[] sourceFields = sourceComplexVar.getFields();
			IVariableField[] destFields = destComplexVar.getFields();
			
			if (sourceVar.isCollection()) {
				sourceCollection.reset();
				destCollection.reset();
				for (int i = 0; i < sourceCollection.size(); i++) {
					sourceCollection.next();
					destCollection.next();
					for (int x = 0; x < sourceFields.length; x++) {
						// Fields are matched by array index, not by name. Both complex types
						// therefore need the same field order, and the destination needs at least
						// as many fields as the source.
						destFields[x].setValue(sourceFields[x].getObjectValue());
					}
				}
				// need to reset collection positions
				sourceCollection.resetToMark();
				// The destination ends on its first element, while the source returns to its
				// marked position.
				destCollection.reset();
				destCollection.next();
			} else {
				for (int i = 0; i < sourceFields.length; i++) {
					destFields[i].setValue(sourceFields[i].getObjectValue());
				}
			}
		} else {
			IVariableField destField = getField(destVar, destName);
			IVariableField sourceField = getField(sourceVar, sourceName);
			if (sourceVar.isCollection()) {
				sourceCollection.reset();
				destCollection.reset();
				for (int i = 0; i < sourceCollection.size(); i++) {
					sourceCollection.next();
					destCollection.next();
					destField.setValue(sourceField.getObjectValue());
				}
				// need to reset collection positions
				sourceCollection.resetToMark();
				destCollection.reset();
				destCollection.next();
			} else {
				destField.setValue(sourceField.getObjectValue());
			}
		}
	}

	public abstract void copyParams(Object callingInfo, Object calledInfo, CallFrame callingFrame, CallFrame calledFrame);
}
